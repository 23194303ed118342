/*
 * Lazily builds one shared Jackson ObjectMapper that leaves out null fields and writes compact,
 * unindented JSON. Later calls return the cached instance instead of building another.
 */
package com.brisarex.dortara.esigner.json;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

public class ObjectMapperProvider {
  private static ObjectMapper objectMapper;

  public static ObjectMapper provideMapper() {
    if (objectMapper == null) {
      objectMapper = new ObjectMapper()
          .setSerializationInclusion(JsonInclude.Include.NON_NULL)
          .disable(SerializationFeature.INDENT_OUTPUT);

    }
    return objectMapper;
  }
}
