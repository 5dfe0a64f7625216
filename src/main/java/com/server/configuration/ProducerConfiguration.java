/*
 * Builds the minimal producer settings, namely the key and value serializer class names and the
 * bootstrap server list, into a new Properties object on each call.
 */
package com.server.configuration;

import java.util.Properties;

public class ProducerConfiguration {

    public Properties configure(String keySerializer, String valueSerializer,String serverAddress){

        Properties properties = new Properties();
        properties.put("value.serializer",valueSerializer);
        properties.put("key.serializer",keySerializer);
        properties.put("bootstrap.servers",serverAddress);

        return properties;
    }
}
