package location;

import com.brisarex.dortara.web.common.SignaturePlaceInfo;
import com.brisarex.model.verify.SignerDetailsResult;

/**
 * Turns the signature place chosen for signing into the signer location written into a signature.
 */
public class SignerLocationFactory {

  private SignerLocationFactory() {
  }

  /**
   * Null when no place is to be inserted. A place given as free-text lines puts the first line as
   * the locality and the second as the country.
   */
  public static SignerDetailsResult create(SignaturePlaceInfo place) {
    if (place == null) {
      return null;
    }
    // Structured city and country take precedence over the free-text lines; place3 and the postal
    // code are passed as given.
    String city = place.getCity() != null ? place.getCity() : place.getPlace1();
    String country = place.getCountryName() != null ? place.getCountryName() : place.getPlace2();
    return new SignerDetailsResult(city, place.getPlace3(), place.getPostalCode(), country);
  }
}
