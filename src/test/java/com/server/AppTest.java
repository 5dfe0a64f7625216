/*
 * Integration tests for App.main and Producer against a Kafka broker at localhost:9092. Each test
 * that sends for real reads the result back through consume and compares bytes, so a whole file
 * must arrive as one record value. Tests of failing sends use the unreachable settings and check
 * that the failure shows as an exception, a false result or an absent success message.
 */
package com.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.ExecutionException;

import org.apache.kafka.clients.consumer.ConsumerRecords;
import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.apache.kafka.common.TopicPartition;
import org.apache.kafka.common.serialization.ByteArrayDeserializer;
import org.junit.Test;

import com.server.configuration.ProducerConfiguration;
import com.server.service.Producer;

public class AppTest {

    @Test
    public void mainSendsTheSampleFileToFlabAndThrowsWhenTheSendFails() throws Exception {
        // The repository's producer.properties drives main, and the next assertion expects all of
        // sample.txt as the first record on topic flab.
        App.main(new String[]{"src/scripts/producer.properties"});

        assertArrayEquals(Files.readAllBytes(Paths.get("src/scripts/sample.txt")), consume("flab"));
        // Writes the unreachable settings to a temporary properties file, so main loads a broker
        // that is absent and the test expects the failed send to reach the caller as an
        // ExecutionException.
        Path settings = Files.createTempFile("unreachable", ".properties");
        try (Writer writer = Files.newBufferedWriter(settings)) {
            unreachable().store(writer, null);
        }
        assertThrows(ExecutionException.class, () -> App.main(new String[]{settings.toString()}));
    }

    @Test
    public void sendFileSendsTheFileAsOneRecordAndReturnsFalseForAMissingFile() throws Exception {
        Path file = Files.createTempFile("payload", ".txt");
        Files.write(file, "one record\nof two lines\n".getBytes());
        // Keys are serialized as strings and values as raw bytes, matching the byte[] payloads
        // checked by consume.
        Producer<byte[]> producer = new Producer<>(configure("localhost:9092"));

        assertTrue(producer.sendFile("sendFile", file.toString()));
        assertArrayEquals(Files.readAllBytes(file), consume("sendFile"));
        // A path that does not exist must give false rather than throw.
        assertFalse(producer.sendFile("sendFile", file + ".missing"));
        producer.getKafkaProducer().close();
    }

    @Test
    public void sendDataDoesNotReportSuccessWhenTheSendFails() {
        Producer<byte[]> producer = new Producer<>(unreachable());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream standardOut = System.out;
        // Captures what sendData prints; the finally block restores the real System.out even if
        // sendData throws.
        System.setOut(new PrintStream(out));
        try {
            producer.sendData("failedSend", "lost".getBytes());
        } finally {
            System.setOut(standardOut);
        }
        producer.getKafkaProducer().close();

        assertFalse(out.toString().contains("data sent success"));
    }

    private static Properties configure(String serverAddress) {
        return new ProducerConfiguration().configure("org.apache.kafka.common.serialization.StringSerializer",
                "org.apache.kafka.common.serialization.ByteArraySerializer", serverAddress);
    }

    // Settings for a broker that is not there; a send fails after one second.
    private static Properties unreachable() {
        Properties properties = configure("localhost:1");
        // max.block.ms caps how long send waits for broker metadata, so the failure comes after
        // about one second.
        properties.put("max.block.ms", "1000");
        return properties;
    }

    // Reads the first record's value on partition 0 of the topic, from the earliest offset.
    private static byte[] consume(String topic) {
        Properties properties = new Properties();
        properties.put("bootstrap.servers", "localhost:9092");
        try (KafkaConsumer<byte[], byte[]> consumer = new KafkaConsumer<>(properties, new ByteArrayDeserializer(), new ByteArrayDeserializer())) {
            List<TopicPartition> partitions = List.of(new TopicPartition(topic, 0));
            consumer.assign(partitions);
            consumer.seekToBeginning(partitions);
            // With 500 ms polls, the ten-second deadline allows about twenty polls before the
            // AssertionError below.
            long deadline = System.currentTimeMillis() + 10000;
            while (System.currentTimeMillis() < deadline) {
                ConsumerRecords<byte[], byte[]> records = consumer.poll(Duration.ofMillis(500));
                if (!records.isEmpty()) {
                    // Only the first record's value is returned; any later records are ignored.
                    return records.iterator().next().value();
                }
            }
        }
        throw new AssertionError("no record on " + topic);
    }
}
