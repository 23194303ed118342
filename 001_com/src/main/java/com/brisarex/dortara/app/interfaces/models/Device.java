package com.brisarex.dortara.app.interfaces.models;

import com.brisarex.components.mvcpattern.Identifiable;

/**
 * A signing device (PKCS#11 driver) as kept in the settings.
 */
public interface Device extends Identifiable {

  Integer getId3();

  void setId(Integer id);

  String getName();

  void setName(String name);

  String getDriverPath();

  void setDriverPath(String driverPath);
}
