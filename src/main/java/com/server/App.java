/*
 * Loads Kafka producer settings from the properties file named by the first argument and builds a
 * producer with String keys and byte-array values. It sends the whole of a fixed sample file as
 * one record to the "flab" topic, waits for the result, then closes the producer.
 */
package com.server;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Properties;
import java.util.concurrent.ExecutionException;

import org.apache.kafka.clients.producer.KafkaProducer;
import org.apache.kafka.clients.producer.ProducerRecord;

public class App {

    private static final String serverAddress = "127.0.0.1:9092";

    public static void main( String[] args ) throws IOException, ExecutionException, InterruptedException {

        // With no argument this throws ArrayIndexOutOfBoundsException before anything is loaded.
        String filePath = args[0];
        Properties properties = new Properties();

        try (FileInputStream inputStream = new FileInputStream(filePath)) {
            properties.load(inputStream);
        }
        System.out.println(properties.get("key.serializer"));

        System.out.println(properties);

        KafkaProducer<String, byte[]> kafkaProducer = new KafkaProducer<>(properties);
        System.out.println("hii");


        String fileName = "sample.txt";
        // Resolved against the working directory, so started in /work this reads
        // /work/src/scripts/sample.txt.
        String path = System.getProperty("user.dir") + File.separator + "src" + File.separator + "scripts" + File.separator + fileName;
        // get() blocks until the broker acknowledges, rethrowing a failed send as
        // ExecutionException.
        kafkaProducer.send(new ProducerRecord<String, byte[]>("flab", Files.readAllBytes(Paths.get(path)))).get();

        // wait briefly after the send
        try {
            Thread.currentThread().join(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        kafkaProducer.close();
        System.out.println(filePath);
        System.out.println("file sent");



    }
}
