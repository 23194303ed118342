/*
 * Finds one trust service in a trusted list document and renders its details as tab-indented text
 * with CRLF line ends. renderServiceInfo parses the document, walks the providers whose name
 * matches in any language, and passes the first matching service to render. hasName and
 * appendNames read the multi-language name lists. A read failure or a missing match gives null
 * rather than an exception. One shared instance is handed out by getInstance.
 */
package app.textreport;

import eu.europa.esig.dss.model.DSSDocument;
import eu.europa.esig.trustedlist.TrustedListFacade;
import eu.europa.esig.trustedlist.jaxb.tsl.InternationalNamesType;
import eu.europa.esig.trustedlist.jaxb.tsl.MultiLangNormStringType;
import eu.europa.esig.trustedlist.jaxb.tsl.TSPServiceInformationType;
import eu.europa.esig.trustedlist.jaxb.tsl.TSPServiceType;
import eu.europa.esig.trustedlist.jaxb.tsl.TSPType;
import eu.europa.esig.trustedlist.jaxb.tsl.TrustStatusListType;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Renders the description of one trust service of a provider, read from the trusted list
 * document itself, in the layout of the text validation report.
 */
public class PanelModel {

  private static PanelModel instance;

  public static synchronized PanelModel getInstance() {
    if (instance == null) {
      instance = new PanelModel();
    }
    return instance;
  }

  private PanelModel() {
  }

  /**
   * Returns null when the document cannot be read or holds no service with the given provider
   * and service name.
   */
  public String renderServiceInfo(DSSDocument tlDocument, String providerName, String serviceName) {
    TrustStatusListType tl;
    // Try-with-resources closes the stream whether or not parsing succeeds.
    try (InputStream is = tlDocument.openStream()) {
      tl = TrustedListFacade.newFacade().unmarshall(is, false);
    } catch (Exception e) {
      return null;
    }
    if (tl.getTrustServiceProviderList() == null) {
      return null;
    }
    for (TSPType tsp : tl.getTrustServiceProviderList().getTrustServiceProvider()) {
      // Providers with no matching name or no service list are skipped. providerName and
      // serviceName must be non-null, since hasName calls equals on them.
      if (!hasName(tsp.getTSPInformation().getTSPName(), providerName) || tsp.getTSPServices() == null) {
        continue;
      }
      for (TSPServiceType service : tsp.getTSPServices().getTSPService()) {
        TSPServiceInformationType info = service.getServiceInformation();
        if (hasName(info.getServiceName(), serviceName)) {
          // The search stops at the first matching service, so later services with the same name
          // are never rendered.
          return render(tl, tsp, info);
        }
      }
    }
    return null;
  }

  private static String render(TrustStatusListType tl, TSPType tsp, TSPServiceInformationType info) {
    // A new format is built on each call, since SimpleDateFormat keeps state between calls. The
    // XXX part prints the offset as, for example, +01:00.
    SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm:ssXXX", new Locale("sk-SK"));
    StringBuilder builder = new StringBuilder();
    // The header lines sit at zero and one tab. Each detail line sits at two tabs, for example
    // "\t\tStatus: " followed by the status.
    builder.append("Scheme territory ").append(tl.getSchemeInformation().getSchemeTerritory()).append("\r\n");
    builder.append("\tService identifier").append("\r\n");
    appendNames(builder, "Service name: ", info.getServiceName());
    appendNames(builder, "TSP name: ", tsp.getTSPInformation().getTSPName());
    appendNames(builder, "TSP trade name: ", tsp.getTSPInformation().getTSPTradeName());
    // The type, status and start date lines appear only when that element is present.
    if (info.getServiceTypeIdentifier() != null) {
      builder.append("\t\t").append("Type: ").append(info.getServiceTypeIdentifier()).append("\r\n");
    }
    if (info.getServiceStatus() != null) {
      builder.append("\t\t").append("Status: ").append(info.getServiceStatus()).append("\r\n");
    }
    if (info.getStatusStartingTime() != null) {
      builder.append("\t\t").append("Start date: ")
          .append(dateFormat.format(info.getStatusStartingTime().toGregorianCalendar().getTime())).append("\r\n");
    }
    return builder.toString();
  }

  private static boolean hasName(InternationalNamesType names, String name) {
    if (names == null) {
      return false;
    }
    for (MultiLangNormStringType n : names.getName()) {
      // Each language entry is compared exactly, with case counted; one matching entry is enough.
      if (name.equals(n.getValue())) {
        return true;
      }
    }
    return false;
  }

  private static void appendNames(StringBuilder builder, String label, InternationalNamesType names) {
    if (names == null) {
      return;
    }
    // Writes one line per language entry, so a name given in two languages yields two lines with
    // the same label.
    for (MultiLangNormStringType n : names.getName()) {
      builder.append("\t\t").append(label).append(n.getValue()).append("\r\n");
    }
  }
}
