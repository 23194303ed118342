/*
 * Wraps a DataLoader so that a downloaded trusted list is used only after checks: the content must
 * parse as XML with a TrustServiceStatusList root, and every X509Certificate must be base64 whose
 * DER SEQUENCE length matches the decoded byte count. When the download throws or the content
 * fails, get falls back to the file for that URL in the cache directory. It returns that file only
 * if it passes the same checks and its NextUpdate is still in the future by the clock; otherwise
 * it throws DSSExternalResourceException. Only the single-URL get is checked; the other DataLoader
 * methods pass straight to the delegate.
 */
package com.brisarex.dortara.dss.validation.requirements;

import eu.europa.esig.dss.spi.DSSUtils;
import eu.europa.esig.dss.spi.client.http.DataLoader;
import eu.europa.esig.dss.spi.exception.DSSExternalResourceException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Clock;
import java.util.Date;
import java.util.List;

import javax.xml.XMLConstants;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamReader;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.xml.sax.Attributes;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * DataLoader, ktory overi stiahnuty trusted list (korenovy element a uplnost certifikatov). Ak stiahnutie zlyha
 * alebo je obsah neplatny, vrati poslednu dobru kopiu z cache, kym jej NextUpdate neuplynul; inak vyhodi vynimku.
 */
public class ValidatingTslDataLoader implements DataLoader {

	private static final long serialVersionUID = 1L;

	private static final Logger log = LogManager.getLogger(ValidatingTslDataLoader.class);

	private static final String TSL_ROOT_ELEMENT = "TrustServiceStatusList";
	private static final String X509_CERTIFICATE_ELEMENT = "X509Certificate";
	private static final String LIST_ISSUE_DATE_TIME_ELEMENT = "ListIssueDateTime";
	private static final String NEXT_UPDATE_ELEMENT = "NextUpdate";
	private static final String DATE_TIME_ELEMENT = "dateTime";

	/**
	 * Warnings are ignored; errors and fatal errors are rethrown, so the parse stops at the first
	 * problem and validate turns it into a reason.
	 */
	private static final ErrorHandler STRICT_ERROR_HANDLER = new ErrorHandler() {

		@Override
		public void warning(SAXParseException e) {
		}

		@Override
		public void error(SAXParseException e) throws SAXException {
			throw e;
		}

		@Override
		public void fatalError(SAXParseException e) throws SAXException {
			throw e;
		}
	};

	/**
	 * Shared by all instances and threads; newXmlReader locks on it.
	 */
	private static final SAXParserFactory SAX_PARSER_FACTORY = createSaxParserFactory();

	private final DataLoader delegate;
	private final File cacheDirectory;
	/**
	 * Decides whether a cached copy's NextUpdate has passed. The public constructor uses UTC
	 * system time; the package-private one lets a fixed clock be supplied.
	 */
	private final Clock clock;

	public ValidatingTslDataLoader(DataLoader delegate, File cacheDirectory) {
		this(delegate, cacheDirectory, Clock.systemUTC());
	}

	ValidatingTslDataLoader(DataLoader delegate, File cacheDirectory, Clock clock) {
		this.delegate = delegate;
		this.cacheDirectory = cacheDirectory;
		this.clock = clock;
	}

	@Override
	public byte[] get(String url) {
		// Holds either the validation reason or the download failure message, and is passed on so
		// the fallback log or the final error says why the fresh copy was not used.
		String reason;
		try {
			byte[] content = delegate.get(url);
			reason = validate(content);
			if (reason == null) {
				return content;
			}
			log.warn("TSL: odmietnuty obsah z {}: {}", url, reason);
		} catch (RuntimeException e) {
			reason = "stiahnutie zlyhalo: " + e.getMessage();
			log.warn("TSL: {} - {}", url, reason);
		}
		// Either returns cached bytes or throws, so get never returns null.
		return lastGoodCopy(url, reason);
	}

	@Override
	public DataAndUrl get(List<String> urlStrings) {
		return delegate.get(urlStrings);
	}

	@Override
	public byte[] post(String url, byte[] content) {
		return delegate.post(url, content);
	}

	@Override
	public void setContentType(String contentType) {
		delegate.setContentType(contentType);
	}

	// vrati poslednu kopiu z cache pre dany url, ak je validna a jej NextUpdate este neuplynul; inak vyhodi vynimku
	private byte[] lastGoodCopy(String url, String reason) {
		// The cache entry is looked up under the name that DSSUtils.getNormalizedString derives
		// from the URL.
		File entry = new File(cacheDirectory, DSSUtils.getNormalizedString(url));
		String refusal;
		if (!entry.isFile()) {
			refusal = "posledna dobra kopia v cache neexistuje";
		} else {
			byte[] content;
			try {
				content = Files.readAllBytes(entry.toPath());
			} catch (IOException e) {
				// An unreadable cache file throws at once, carrying both the original reason and
				// the read error.
				throw new DSSExternalResourceException(
						String.format("TSL z %s: %s; cache %s sa neda precitat: %s", url, reason, entry, e.getMessage()));
			}
			String validationError = validate(content);
			// Dates are read only for content that passed validation, so dates is non-null
			// whenever a later branch dereferences it.
			TrustListDates dates = validationError == null ? readListDates(content) : null;
			// The copy is used only when NextUpdate is readable and strictly after now; a missing
			// or unparsable NextUpdate, or one equal to now, falls to the expired branch. Example:
			// with NextUpdate at 12:00, a clock at 11:00 returns the copy, while a clock at 12:00
			// refuses it.
			if (validationError != null) {
				refusal = "aj kopia v cache je neplatna: " + validationError;
			} else if (dates.nextUpdate != null && dates.nextUpdate.after(Date.from(clock.instant()))) {
				log.error("TSL: pre {} sa pouzije posledna dobra kopia z cache (vydana {}, NextUpdate {}). Dovod: {}",
						url, dates.listIssueDate, dates.nextUpdate, reason);
				return content;
			} else {
				refusal = "platnost kopie v cache skoncila (NextUpdate " + dates.nextUpdate + ")";
			}
		}
		log.error("TSL: {} - {}, {}", url, reason, refusal);
		// Reached for a missing file, an invalid copy or an expired one; the message joins the
		// fresh-copy reason with the refusal.
		throw new DSSExternalResourceException(String.format("TSL z %s: %s, %s", url, reason, refusal));
	}

	/**
	 * @return null ak je obsah validny; inak dovod odmietnutia
	 */
	static String validate(byte[] content) {
		// Null or empty content is rejected before any parsing.
		if (content == null || content.length == 0) {
			return "prazdny obsah";
		}
		try {
			XMLReader reader = newXmlReader();
			reader.setErrorHandler(STRICT_ERROR_HANDLER);
			reader.setContentHandler(new TrustListHandler());
			// The handler throws on the first bad root or certificate, so reaching the next line
			// means the whole document passed.
			reader.parse(new InputSource(new ByteArrayInputStream(content)));
			return null;
		} catch (SAXException | IOException | ParserConfigurationException e) {
			// sprava sa skrati na 300 znakov
			String reason = String.valueOf(e.getMessage());
			// String.valueOf turns a null message into "null". A message longer than 300
			// characters keeps its first 300 plus an ellipsis; for example, 450 characters become
			// 303.
			return "neplatny trusted list: " + (reason.length() > 300 ? reason.substring(0, 300) + "..." : reason);
		}
	}

	/**
	 * Namespace awareness is needed because the handler compares local names. The features turn on
	 * secure processing, reject any DOCTYPE and disable external entities, so documents using them
	 * fail validation.
	 */
	private static SAXParserFactory createSaxParserFactory() {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);
		setFeature(factory, XMLConstants.FEATURE_SECURE_PROCESSING, true);
		setFeature(factory, "http://apache.org/xml/features/disallow-doctype-decl", true);
		setFeature(factory, "http://xml.org/sax/features/external-general-entities", false);
		setFeature(factory, "http://xml.org/sax/features/external-parameter-entities", false);
		return factory;
	}

	/**
	 * A feature the parser does not support is logged and skipped rather than failing the static
	 * initialisation of the factory.
	 */
	private static void setFeature(SAXParserFactory factory, String feature, boolean value) {
		try {
			factory.setFeature(feature, value);
		} catch (ParserConfigurationException | SAXException e) {
			log.warn("TSL: SAX parser nepodporuje {}: {}", feature, e.getMessage());
		}
	}

	private static XMLReader newXmlReader() throws ParserConfigurationException, SAXException {
		// SAXParserFactory nie je thread-safe, preto zamok nad spolocnou fabrikou
		synchronized (SAX_PARSER_FACTORY) {
			SAXParser parser = SAX_PARSER_FACTORY.newSAXParser();
			return parser.getXMLReader();
		}
	}

	/**
	 * Odmietne nespravny korenovy element a kazdy certifikat, ktory nie je uplny DER zakodovany v base64.
	 */
	private static final class TrustListHandler extends DefaultHandler {

		/**
		 * A new handler, and with it new state, is created for each validate call.
		 */
		private final DerBase64Validator base64Checker = new DerBase64Validator();
		private boolean rootSeen;
		private boolean inCertificate;

		@Override
		public void startElement(String namespace, String localName, String qName, Attributes attrs) throws SAXException {
			// Only the first element is checked against the root name; later elements are scanned
			// only for X509Certificate.
			if (!rootSeen) {
				rootSeen = true;
				if (!TSL_ROOT_ELEMENT.equals(localName)) {
					throw new SAXException("korenovy element " + localName + " namiesto " + TSL_ROOT_ELEMENT);
				}
			} else if (X509_CERTIFICATE_ELEMENT.equals(localName)) {
				inCertificate = true;
				// Each certificate starts from a reset validator, so counts from one certificate
				// never carry over into the next.
				base64Checker.reset();
			}
		}

		@Override
		public void characters(char[] ch, int start, int length) {
			if (inCertificate) {
				base64Checker.append(ch, start, length); // certifikat moze prist v niekolkych chunkoch
			}
		}

		@Override
		public void endElement(String namespace, String localName, String qName) throws SAXException {
			// The check runs at the closing tag because the character data may arrive in several
			// chunks.
			if (inCertificate && X509_CERTIFICATE_ELEMENT.equals(localName)) {
				inCertificate = false;
				if (!base64Checker.isValidDer()) {
					throw new SAXException("poskodeny certifikat");
				}
			}
		}

	}

	// dekoduje len prve dva base64 bloky (6 bajtov DER) a overi, ci dlzka z hlavicky SEQUENCE sedi
	// s poctom dekodovanych bajtov
	static boolean isCompleteDer(String base64Text) {
		// Runs, on a whole string, the same streaming check the handler uses.
		DerBase64Validator validator = new DerBase64Validator();
		char[] chars = base64Text.toCharArray();
		validator.append(chars, 0, chars.length);
		return validator.isValidDer();
	}

	static final class DerBase64Validator {

		private final char[] buffer = new char[8]; // dva base64 bloky = 8 znakov
		private final int[] decoded = new int[6];  // ich 6 dekodovanych bajtov
		/**
		 * Counts the digits kept in buffer, capped at 8; later digits are counted in charCount but
		 * not stored.
		 */
		private int bufferLength;
		/**
		 * Counts every non-whitespace character, '=' included, since padding is part of the base64
		 * length.
		 */
		private long charCount;
		private int paddingCount;
		/**
		 * Set by any character outside the base64 alphabet and '='.
		 */
		private boolean invalid;

		void reset() {
			bufferLength = 0;
			charCount = 0;
			paddingCount = 0;
			invalid = false;
		}

		void append(char[] ch, int start, int length) {
			for (int i = start, end = start + length; i < end; i++) {
				char c = ch[i];
				if (c <= ' ') {
					continue; // biele znaky medzi base64 znakmi sa preskakuju
				}
				if (c == '=') {
					paddingCount++;
				} else if (decodeBase64Digit(c) < 0) {
					invalid = true;
				} else if (bufferLength < buffer.length) {
					buffer[bufferLength++] = c;
				}
				charCount++;
			}
		}

		boolean isValidDer() {
			// Rejects stray characters, more than two '=', a length that is not a multiple of
			// four, and input with fewer than eight digits, which cannot hold the six header bytes
			// decoded below.
			if (invalid || paddingCount > 2 || charCount % 4 != 0 || bufferLength < buffer.length) {
				return false;
			}
			// Gives the decoded byte count. Example: a 1190-byte certificate is 1588 base64
			// characters with one '=', so 1588 / 4 * 3 - 1 = 1190.
			long derLength = charCount / 4 * 3 - paddingCount;
			for (int block = 0; block < 2; block++) {
				int chunk = decodeBase64Digit(buffer[block * 4]) << 18
					| decodeBase64Digit(buffer[block * 4 + 1]) << 12
					| decodeBase64Digit(buffer[block * 4 + 2]) << 6
					| decodeBase64Digit(buffer[block * 4 + 3]);
				decoded[block * 3] = (chunk >> 16) & 0xff;
				decoded[block * 3 + 1] = (chunk >> 8) & 0xff;
				decoded[block * 3 + 2] = chunk & 0xff;
			}
			if (decoded[0] != 0x30) { // certifikat v DER zacina tagom SEQUENCE
				return false;
			}
			// Short form: a first length byte below 0x80 is the content length itself, and the
			// header is two bytes.
			long length = decoded[1];
			int offset = 2;
			if ((length & 0x80) != 0) { // dlha forma: nizsich 7 bitov = pocet dlzkovych bajtov
				int byteCount = (int) (length & 0x7f);
				if (byteCount == 0 || byteCount > 4) { // neurcita dlzka alebo viac nez 4 dlzkove bajty
					return false;
				}
				length = 0;
				for (int i = 0; i < byteCount; i++) {
					// Length bytes are read big-endian; allowing at most four also keeps these
					// reads inside the six decoded bytes. Example: 82 04 A2 gives byteCount 2,
					// length 0x04A2 = 1186 and offset 4, and 4 + 1186 = 1190 matches derLength.
					length = (length << 8) | decoded[2 + i];
				}
				offset += byteCount;
			}
			// hlavicka a obsah musia presne vyplnit vsetky dekodovane bajty
			return offset + length == derLength;
		}

		/**
		 * Maps the standard base64 alphabet (A-Z, a-z, 0-9, +, /) to 0 to 63; any other character
		 * returns -1, which append treats as invalid.
		 */
		private static int decodeBase64Digit(char c) {
			if (c >= 'A' && c <= 'Z') {
				return c - 'A';
			}
			if (c >= 'a' && c <= 'z') {
				return c - 'a' + 26;
			}
			if (c >= '0' && c <= '9') {
				return c - '0' + 52;
			}
			if (c == '+') {
				return 62;
			}
			if (c == '/') {
				return 63;
			}
			return -1;
		}

	}

	/**
	 * Precita ListIssueDateTime a NextUpdate trusted listu; datum, ktory sa neda precitat, ostane null.
	 */
	static TrustListDates readListDates(byte[] tlContent) {
		// Both fields start null and stay null for any date that is not found or not parsed.
		TrustListDates dates = new TrustListDates();
		try {
			XMLStreamReader reader = createReader(tlContent);
			try {
				boolean dateRangeSeen = false;
				while (reader.hasNext()) {
					if (reader.next() != XMLStreamConstants.START_ELEMENT) {
						continue;
					}
					String localName = reader.getLocalName();
					if (LIST_ISSUE_DATE_TIME_ELEMENT.equals(localName)) {
						dates.listIssueDate = parseDate(reader.getElementText());
					} else if (NEXT_UPDATE_ELEMENT.equals(localName)) {
						// Only a dateTime that comes after NextUpdate is taken as the next update;
						// a dateTime before it is ignored.
						dateRangeSeen = true;
					} else if (dateRangeSeen && DATE_TIME_ELEMENT.equals(localName)) {
						dates.nextUpdate = parseDate(reader.getElementText());
						// Stops at the first such dateTime, so no element after it is read.
						break;
					}
				}
			} finally {
				reader.close();
			}
		} catch (Exception e) {
			// Any failure, a date parse error included, is logged, and the dates read so far are
			// returned.
			log.warn("TSL: datumy trusted listu sa nedaju precitat: {}", e.getMessage());
		}
		return dates;
	}

	/**
	 * Accepts XML Schema dateTime text, trimming surrounding whitespace first.
	 */
	private static Date parseDate(String xmlDate) throws Exception {
		return DatatypeFactory.newInstance()
				.newXMLGregorianCalendar(xmlDate.trim())
				.toGregorianCalendar()
				.getTime();
	}

	private static XMLStreamReader createReader(byte[] tlContent) throws Exception {
		XMLInputFactory factory = XMLInputFactory.newInstance();
		// DTD support and external entities are turned off for this reader as well.
		factory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
		factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
		return factory.createXMLStreamReader(new ByteArrayInputStream(tlContent));
	}

	/**
	 * Holds the two dates; either one may be null.
	 */
	static final class TrustListDates {

		Date listIssueDate;
		Date nextUpdate;

	}

}
