/*
 * Holds eight string attributes describing an Android device, serialized by Jackson with null
 * fields omitted and documented as a Swagger model. Equality and hashing cover all eight fields
 * with null-safe comparisons, so two instances match only when every field matches. toString
 * prints one labelled line per field.
 */
package device;

import com.fasterxml.jackson.annotation.JsonInclude;

import io.swagger.annotations.ApiModel;

import java.util.Objects;

@ApiModel(description = "Android device info")
@JsonInclude(JsonInclude.Include.NON_NULL)
public class DeviceInfo {
  private String id;
  private String manufacturer;
  private String brand;
  private String device;
  private String model;
  private String product;
  private String hardware;
  /**
   * sdkInt is kept as a String, so it compares and hashes as text rather than as a number.
   */
  private String sdkInt;

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // Comparing getClass() instead of using instanceof means a subclass instance never equals a
    // plain DeviceInfo.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    DeviceInfo deviceInfo = (DeviceInfo) o;
    return Objects.equals(id, deviceInfo.id)
        && Objects.equals(manufacturer, deviceInfo.manufacturer)
        && Objects.equals(brand, deviceInfo.brand)
        && Objects.equals(device, deviceInfo.device)
        && Objects.equals(model, deviceInfo.model)
        && Objects.equals(product, deviceInfo.product)
        && Objects.equals(hardware, deviceInfo.hardware)
        && Objects.equals(sdkInt, deviceInfo.sdkInt);
  }

  @Override
  public int hashCode() {
    return Objects.hash(id, manufacturer, brand, device, model, product, hardware, sdkInt);
  }


  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class DeviceInfo {\n");
    
    sb.append("    id: ").append(indent(id)).append("\n");
    sb.append("    manufacturer: ").append(indent(manufacturer)).append("\n");
    sb.append("    brand: ").append(indent(brand)).append("\n");
    sb.append("    device: ").append(indent(device)).append("\n");
    sb.append("    model: ").append(indent(model)).append("\n");
    sb.append("    product: ").append(indent(product)).append("\n");
    sb.append("    hardware: ").append(indent(hardware)).append("\n");
    sb.append("    sdkInt: ").append(indent(sdkInt)).append("\n");
    sb.append("}");
    return sb.toString();
  }


  /**
   * A null value prints as null. Embedded newlines gain four spaces, so a value a\nb prints a on
   * the label line and b on the next line, indented to line up with the field labels.
   */
  private String indent(Object o) {
    if (o == null) {
      return "null";
    }
    return o.toString().replace("\n", "\n    ");
  }

}
