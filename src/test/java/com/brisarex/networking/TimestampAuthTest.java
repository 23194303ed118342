package com.brisarex.networking;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.brisarex.crypto.dss.DssTypeConverter;
import com.brisarex.dortara.web.common.TimeStampServerInfo;
import com.brisarex.dortara.web.common.TokenTimeStampServerInfo;
import eu.europa.esig.dss.enumerations.DigestAlgorithm;
import eu.europa.esig.dss.spi.DSSUtils;
import java.nio.charset.StandardCharsets;
import org.junit.jupiter.api.Test;
import standin.tsa.TsaStandIn;

/**
 * Timestamp-server authentication USERNAME_PASSWORD (TimeStampAuthMethod): the program's timestamp
 * client (TimestampClient, the data loader of the TSP source DssTypeConverter makes) sends HTTP
 * Basic credentials; a TSA that asks for them refuses a request without or with wrong ones.
 */
public class TimestampAuthTest {

  static TokenTimeStampServerInfo server(String url, TimeStampServerInfo.AuthentificationType type, String user, String password) {
    // as TimeStampServerInfoFactory.buildServerInfo fills it
    TokenTimeStampServerInfo info = new TokenTimeStampServerInfo();
    info.setUrl(url);
    info.setPolicyOid(TsaStandIn.POLICY);
    info.setUsername(user);
    info.setPassword(password);
    info.setAuthentificationType(type);
    return info;
  }

  public static void stamp(TokenTimeStampServerInfo info) {
    byte[] digest = DSSUtils.digest(DigestAlgorithm.SHA256, "document".getBytes(StandardCharsets.UTF_8));
    assertNotNull(DssTypeConverter.toTspSource(info).getTimeStampResponse(DigestAlgorithm.SHA256, digest));
  }

  @Test
  void credentialsAreSentAndATsaAskingForThemRefusesWithoutThem() throws Exception {
    try (TsaStandIn tsa = new TsaStandIn(0)) {
      tsa.requireBasic("tsa-user", "tsa-heslo");

      stamp(server(tsa.url(), TimeStampServerInfo.AuthentificationType.USERNAME_PASSWORD, "tsa-user", "tsa-heslo"));
      assertEquals(1, tsa.issued());

      assertThrows(RuntimeException.class, () -> stamp(server(tsa.url(), null, null, null)));
      assertThrows(RuntimeException.class,
          () -> stamp(server(tsa.url(), TimeStampServerInfo.AuthentificationType.USERNAME_PASSWORD, "tsa-user", "zle")));
      assertEquals(1, tsa.issued());
    }
  }
}
