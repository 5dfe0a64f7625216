/*
 * Wraps a Kafka producer that is rebuilt whenever properties are set. Bytes are sent directly or
 * read from a file, asynchronously, with a callback printing the outcome and the caller then
 * pausing about a second. Topic names are only collected; each send takes its topic as an
 * argument.
 */
package com.server.service;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.apache.kafka.clients.producer.Callback;
import org.apache.kafka.clients.producer.KafkaProducer;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.kafka.clients.producer.RecordMetadata;

public class Producer<V> {

    private Properties serverProperties;
    private List<String> topicList = new ArrayList<>();
    private KafkaProducer<String,V> kafkaProducer;

    public Producer(Properties properties){
        setProperties(properties);
    }

    /**
     * Each call builds a fresh KafkaProducer, so the properties must already hold serializer and
     * server settings such as those ProducerConfiguration supplies.
     */
    public void setProperties(Properties properties){
        this.serverProperties = properties;
        this.kafkaProducer = new KafkaProducer<String, V>(properties);
    }

    public Properties getServerProperties() {
        return this.serverProperties;
    }

    public KafkaProducer<String, V> getKafkaProducer() {
        return kafkaProducer;
    }

    public void addTopic(String topic){
        topicList.add(topic);
    }

    public List<String> getTopics() {
        return topicList;
    }

    public void sendData(String topic, byte[] data){

        // The bytes go in as the value with a null key, so the configured value serializer must
        // accept a byte array.
        ProducerRecord<String,V> producerRecord = new ProducerRecord<String, V>(topic, (V) data);
        this.getKafkaProducer().send(producerRecord, new Callback() {
            @Override
            public void onCompletion(RecordMetadata recordMetadata, Exception e) {
                if (e == null) {
                    System.out.println("data sent success");
                } else {
                    e.printStackTrace();
                }
            }
        });

        // wait briefly so the asynchronous send can go out
        try {
            // A thread joining itself never sees itself end, so this blocks for the full 1000 ms.
            Thread.currentThread().join(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false only when reading the file fails; delivery errors reach the callback, not this
     * result.
     */
    public boolean sendFile(String topic, String filePath){
        Path path = Paths.get(filePath);
        byte[] fileData;
        try {
            fileData = Files.readAllBytes(path);
            sendData(topic,fileData);
            System.out.println(filePath);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

}
