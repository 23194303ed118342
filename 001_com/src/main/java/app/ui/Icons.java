/*
 * Loads the application's image resources from the classpath as Swing ImageIcon objects, with one
 * public method per image file. Every method takes the same path:
 * ClassLoader.getSystemResourceAsStream opens a name under icons/, IOUtils.toByteArray reads the
 * whole stream into a byte array, and the ImageIcon(byte[]) constructor builds the icon from those
 * bytes. The class has no fields, so the methods can be called in any order and on any instance.
 * Each call reads its resource again and returns a new ImageIcon. An IOException while reading is
 * rethrown wrapped in a RuntimeException.
 */
package app.ui;

import java.io.IOException;

import javax.swing.ImageIcon;

import org.apache.commons.io.IOUtils;

/**
 * Since there is no state, one instance serves as well as many; Services keeps a shared instance
 * in a static field.
 */
public class Icons {
	
	/**
	 * Pairs with clockIcon32. The number at the end of a method name matches the number in its
	 * file name, here 16 from clock_16.png. The path is a string literal, not built from the
	 * method name, so renaming one does not change the other.
	 */
	public ImageIcon clockIcon16() {
		try {
			// The name has no leading slash because getSystemResourceAsStream resolves names
			// against the classpath root. If no resource has this name, the stream handed to
			// toByteArray is null.
			byte[] bytes = IOUtils.toByteArray(ClassLoader.getSystemResourceAsStream("icons/clock_16.png"));
			return new ImageIcon(bytes);
		} catch (IOException e) {
			// Wrapping the checked IOException keeps throws clauses out of the signature, so UI
			// code can call this inline; the original exception is kept as the cause.
			throw new RuntimeException(e);
		}
	}

	/**
	 * Grey variant of certificateIcon32. The two read separate files, certificate_grey_32.png and
	 * certificate_32.png, so the grey look comes from the file and not from any processing here.
	 */
	public ImageIcon certificateGreyIcon32() {
		try {
			byte[] bytes = IOUtils.toByteArray(ClassLoader.getSystemResourceAsStream("icons/certificate_grey_32.png"));
			return new ImageIcon(bytes);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Larger of the two invalid images; invalidIcon16 reads invalid_16.png.
	 */
	public ImageIcon invalidIcon32() {
		try {
			byte[] bytes = IOUtils.toByteArray(ClassLoader.getSystemResourceAsStream("icons/invalid_32.png"));
			return new ImageIcon(bytes);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Images with the 24 suffix mostly sit under the btn_ prefix and come in pairs. This one reads
	 * btn_arrow_left_begin_24.png, and arrowLeftBeginHoverIcon24 reads the same name with _hover
	 * inserted before .png.
	 */
	public ImageIcon arrowLeftBeginIcon24() {
		try {
			// Each call opens a new stream and reads every byte before the icon is built, so the
			// icon never depends on the stream staying open.
			byte[] bytes = IOUtils.toByteArray(ClassLoader.getSystemResourceAsStream("icons/btn_arrow_left_begin_24.png"));
			return new ImageIcon(bytes);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * The resource name buble is used exactly as spelled. Renaming the file means editing this
	 * literal and the one in bubleIcon32.
	 */
	public ImageIcon bubleIcon16() {
		try {
			byte[] bytes = IOUtils.toByteArray(ClassLoader.getSystemResourceAsStream("icons/buble_16.png"));
			return new ImageIcon(bytes);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * One of several pen variants that differ by colour and size: grey at 16, plain at 16 and 32,
	 * and white at 24, each from its own file.
	 */
	public ImageIcon penGreyIcon16() {
		try {
			byte[] bytes = IOUtils.toByteArray(ClassLoader.getSystemResourceAsStream("icons/pen_grey_16.png"));
			return new ImageIcon(bytes);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Application image at size 16 read from a PNG. It is distinct from loadingIcon, which reads
	 * the only GIF in this class.
	 */
	public ImageIcon appLoadingIcon16() {
		try {
			byte[] bytes = IOUtils.toByteArray(ClassLoader.getSystemResourceAsStream("icons/dortara_icon_loading_16.png"));
			return new ImageIcon(bytes);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public ImageIcon certificateIcon32() {
		try {
			byte[] bytes = IOUtils.toByteArray(ClassLoader.getSystemResourceAsStream("icons/certificate_32.png"));
			return new ImageIcon(bytes);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Mobile, pc and card images exist only at size 32 among these methods.
	 */
	public ImageIcon mobileIcon32() {
		try {
			byte[] bytes = IOUtils.toByteArray(ClassLoader.getSystemResourceAsStream("icons/mobile_32.png"));
			return new ImageIcon(bytes);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public ImageIcon bookIcon16() {
		try {
			byte[] bytes = IOUtils.toByteArray(ClassLoader.getSystemResourceAsStream("icons/book_16.png"));
			return new ImageIcon(bytes);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Menu images share the menu_ prefix and the 16 size; menuCloseIcon16 and menuAboutIcon16
	 * complete the set.
	 */
	public ImageIcon menuOpenIcon16() {
		try {
			byte[] bytes = IOUtils.toByteArray(ClassLoader.getSystemResourceAsStream("icons/menu_open_16.png"));
			return new ImageIcon(bytes);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Counterpart of arrowLeftBeginIcon24. The _hover suffix comes after the size, giving
	 * btn_arrow_left_begin_24_hover.png.
	 */
	public ImageIcon arrowLeftBeginHoverIcon24() {
		try {
			byte[] bytes = IOUtils.toByteArray(ClassLoader.getSystemResourceAsStream("icons/btn_arrow_left_begin_24_hover.png"));
			return new ImageIcon(bytes);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Button version of the view image under btn_. viewIcon16 reads view_16.png without that
	 * prefix, and viewHoverIcon24 reads the _hover file.
	 */
	public ImageIcon viewIcon24() {
		try {
			byte[] bytes = IOUtils.toByteArray(ClassLoader.getSystemResourceAsStream("icons/btn_view_24.png"));
			return new ImageIcon(bytes);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Hover file for arrowRightIcon24, which reads btn_arrow_right_24.png.
	 */
	public ImageIcon arrowRightHoverIcon24() {
		try {
			byte[] bytes = IOUtils.toByteArray(ClassLoader.getSystemResourceAsStream("icons/btn_arrow_right_24_hover.png"));
			return new ImageIcon(bytes);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * The 16 view image has no btn_ prefix and no hover counterpart, unlike the 24 one.
	 */
	public ImageIcon viewIcon16() {
		try {
			byte[] bytes = IOUtils.toByteArray(ClassLoader.getSystemResourceAsStream("icons/view_16.png"));
			return new ImageIcon(bytes);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public ImageIcon documentIcon16() {
		try {
			byte[] bytes = IOUtils.toByteArray(ClassLoader.getSystemResourceAsStream("icons/document_16.png"));
			return new ImageIcon(bytes);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * The 48 set holds ok, warning, error, info2 and question2 images plus appIcon48, and none of
	 * these has a smaller size under the same base name except the app image.
	 */
	public ImageIcon okIcon48() {
		try {
			byte[] bytes = IOUtils.toByteArray(ClassLoader.getSystemResourceAsStream("icons/ok_48.png"));
			return new ImageIcon(bytes);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Hover counterpart of refreshIcon24; both files share the btn_refresh_24 base.
	 */
	public ImageIcon refreshHoverIcon24() {
		try {
			byte[] bytes = IOUtils.toByteArray(ClassLoader.getSystemResourceAsStream("icons/btn_refresh_24_hover.png"));
			return new ImageIcon(bytes);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public ImageIcon policyIcon16() {
		try {
			byte[] bytes = IOUtils.toByteArray(ClassLoader.getSystemResourceAsStream("icons/policy_16.png"));
			return new ImageIcon(bytes);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Application images come at 16, 32 and 48, plus a loading image at 16 and an unsized logo.
	 */
	public ImageIcon appIcon32() {
		try {
			byte[] bytes = IOUtils.toByteArray(ClassLoader.getSystemResourceAsStream("icons/dortara_icon_32.png"));
			return new ImageIcon(bytes);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Grey key images exist at 32 and 16 (keyGreyIcon16); there is no non-grey key image here.
	 */
	public ImageIcon keyGreyIcon32() {
		try {
			byte[] bytes = IOUtils.toByteArray(ClassLoader.getSystemResourceAsStream("icons/key_grey_32.png"));
			return new ImageIcon(bytes);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public ImageIcon warningIcon48() {
		try {
			byte[] bytes = IOUtils.toByteArray(ClassLoader.getSystemResourceAsStream("icons/warning_48.png"));
			return new ImageIcon(bytes);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public ImageIcon userIcon32() {
		try {
			byte[] bytes = IOUtils.toByteArray(ClassLoader.getSystemResourceAsStream("icons/user_32.png"));
			return new ImageIcon(bytes);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Reads info2_48.png, which is separate from info_16.png and info_32.png, so info2 has no
	 * smaller sizes and info has no 48.
	 */
	public ImageIcon info2Icon48() {
		try {
			byte[] bytes = IOUtils.toByteArray(ClassLoader.getSystemResourceAsStream("icons/info2_48.png"));
			return new ImageIcon(bytes);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Checkbox and radio images have no size in either the method or the file name. They pair as
	 * checked and unchecked, and as selected and unselected.
	 */
	public ImageIcon checkboxUncheckedIcon() {
		try {
			byte[] bytes = IOUtils.toByteArray(ClassLoader.getSystemResourceAsStream("icons/checkbox_unchecked.png"));
			return new ImageIcon(bytes);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Pairs with homeIcon32 under the home_ base.
	 */
	public ImageIcon homeIcon16() {
		try {
			byte[] bytes = IOUtils.toByteArray(ClassLoader.getSystemResourceAsStream("icons/home_16.png"));
			return new ImageIcon(bytes);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public ImageIcon openGreyIcon16() {
		try {
			byte[] bytes = IOUtils.toByteArray(ClassLoader.getSystemResourceAsStream("icons/open_grey_16.png"));
			return new ImageIcon(bytes);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Counterpart of arrowLeftBeginIcon24 for the opposite end; its hover file is read by
	 * arrowRightEndHoverIcon24.
	 */
	public ImageIcon arrowRightEndIcon24() {
		try {
			byte[] bytes = IOUtils.toByteArray(ClassLoader.getSystemResourceAsStream("icons/btn_arrow_right_end_24.png"));
			return new ImageIcon(bytes);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Separate from warnErrIcon16, which reads its own warn_err_16.png rather than a scaled copy
	 * of this file.
	 */
	public ImageIcon errorIcon48() {
		try {
			byte[] bytes = IOUtils.toByteArray(ClassLoader.getSystemResourceAsStream("icons/error_48.png"));
			return new ImageIcon(bytes);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Smaller of the info images; infoIcon32 reads info_32.png.
	 */
	public ImageIcon infoIcon16() {
		try {
			byte[] bytes = IOUtils.toByteArray(ClassLoader.getSystemResourceAsStream("icons/info_16.png"));
			return new ImageIcon(bytes);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public ImageIcon menuCloseIcon16() {
		try {
			byte[] bytes = IOUtils.toByteArray(ClassLoader.getSystemResourceAsStream("icons/menu_close_16.png"));
			return new ImageIcon(bytes);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Hover file for arrowDownIcon24. The up, down, left and right arrows each have a plain and a
	 * _hover file.
	 */
	public ImageIcon arrowDownHoverIcon24() {
		try {
			byte[] bytes = IOUtils.toByteArray(ClassLoader.getSystemResourceAsStream("icons/btn_arrow_down_24_hover.png"));
			return new ImageIcon(bytes);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Paired with radioSelectedIcon; both read unsized PNG files.
	 */
	public ImageIcon radioUnselectedIcon() {
		try {
			byte[] bytes = IOUtils.toByteArray(ClassLoader.getSystemResourceAsStream("icons/radio_unselected.png"));
			return new ImageIcon(bytes);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Pairs with tickIcon32, which reads tick_32.png.
	 */
	public ImageIcon tickIcon16() {
		try {
			byte[] bytes = IOUtils.toByteArray(ClassLoader.getSystemResourceAsStream("icons/tick_16.png"));
			return new ImageIcon(bytes);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Grey file images come at 32 and 16 (fileGreyIcon16).
	 */
	public ImageIcon fileGreyIcon32() {
		try {
			byte[] bytes = IOUtils.toByteArray(ClassLoader.getSystemResourceAsStream("icons/file_grey_32.png"));
			return new ImageIcon(bytes);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public ImageIcon penIcon32() {
		try {
			byte[] bytes = IOUtils.toByteArray(ClassLoader.getSystemResourceAsStream("icons/pen_32.png"));
			return new ImageIcon(bytes);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Flag images come at 32 and 16, the smaller from flag_16.png in flagIcon16.
	 */
	public ImageIcon flagIcon32() {
		try {
			byte[] bytes = IOUtils.toByteArray(ClassLoader.getSystemResourceAsStream("icons/flag_32.png"));
			return new ImageIcon(bytes);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Plain open image at 32. The only 16 open image is the grey one from openGreyIcon16.
	 */
	public ImageIcon openIcon32() {
		try {
			byte[] bytes = IOUtils.toByteArray(ClassLoader.getSystemResourceAsStream("icons/open_32.png"));
			return new ImageIcon(bytes);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Question images come at 16 and 32, while the 48 one reads the separate question2_48.png.
	 */
	public ImageIcon questionIcon16() {
		try {
			byte[] bytes = IOUtils.toByteArray(ClassLoader.getSystemResourceAsStream("icons/question_16.png"));
			return new ImageIcon(bytes);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Exists only at 16, read from warn_err_16.png.
	 */
	public ImageIcon warnErrIcon16() {
		try {
			byte[] bytes = IOUtils.toByteArray(ClassLoader.getSystemResourceAsStream("icons/warn_err_16.png"));
			return new ImageIcon(bytes);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Plus and minus buttons each have a plain and a hover file under btn_ at 24.
	 */
	public ImageIcon plusIcon24() {
		try {
			byte[] bytes = IOUtils.toByteArray(ClassLoader.getSystemResourceAsStream("icons/btn_plus_24.png"));
			return new ImageIcon(bytes);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * The zep_format name is used as it stands, and this is its only size.
	 */
	public ImageIcon zepFormatIcon32() {
		try {
			byte[] bytes = IOUtils.toByteArray(ClassLoader.getSystemResourceAsStream("icons/zep_format_32.png"));
			return new ImageIcon(bytes);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * The logo file name has no size, so the icon's width and height come from the image data
	 * alone.
	 */
	public ImageIcon appLogoIcon() {
		try {
			byte[] bytes = IOUtils.toByteArray(ClassLoader.getSystemResourceAsStream("icons/dortara_logo.png"));
			return new ImageIcon(bytes);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public ImageIcon flagIcon16() {
		try {
			byte[] bytes = IOUtils.toByteArray(ClassLoader.getSystemResourceAsStream("icons/flag_16.png"));
			return new ImageIcon(bytes);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public ImageIcon arrowRightIcon24() {
		// A missing or misnamed file surfaces at the read step of this call, not when the class is
		// constructed, because nothing is loaded in advance.
		try {
			byte[] bytes = IOUtils.toByteArray(ClassLoader.getSystemResourceAsStream("icons/btn_arrow_right_24.png"));
			return new ImageIcon(bytes);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public ImageIcon questionIcon32() {
		try {
			byte[] bytes = IOUtils.toByteArray(ClassLoader.getSystemResourceAsStream("icons/question_32.png"));
			return new ImageIcon(bytes);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Third of the menu images; it reads menu_about_16.png.
	 */
	public ImageIcon menuAboutIcon16() {
		try {
			byte[] bytes = IOUtils.toByteArray(ClassLoader.getSystemResourceAsStream("icons/menu_about_16.png"));
			return new ImageIcon(bytes);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Largest application image; appIcon16 and appIcon32 read the 16 and 32 files of the same
	 * base.
	 */
	public ImageIcon appIcon48() {
		try {
			byte[] bytes = IOUtils.toByteArray(ClassLoader.getSystemResourceAsStream("icons/dortara_icon_48.png"));
			return new ImageIcon(bytes);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public ImageIcon question2Icon48() {
		try {
			byte[] bytes = IOUtils.toByteArray(ClassLoader.getSystemResourceAsStream("icons/question2_48.png"));
			return new ImageIcon(bytes);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Hover counterpart of saveIcon24.
	 */
	public ImageIcon saveHoverIcon24() {
		try {
			byte[] bytes = IOUtils.toByteArray(ClassLoader.getSystemResourceAsStream("icons/btn_save_24_hover.png"));
			return new ImageIcon(bytes);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Checked state; checkboxUncheckedIcon reads the matching unchecked file.
	 */
	public ImageIcon checkboxCheckedIcon() {
		try {
			byte[] bytes = IOUtils.toByteArray(ClassLoader.getSystemResourceAsStream("icons/checkbox_checked.png"));
			return new ImageIcon(bytes);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public ImageIcon infoIcon32() {
		try {
			byte[] bytes = IOUtils.toByteArray(ClassLoader.getSystemResourceAsStream("icons/info_32.png"));
			return new ImageIcon(bytes);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Pairs with tickIcon16.
	 */
	public ImageIcon tickIcon32() {
		try {
			byte[] bytes = IOUtils.toByteArray(ClassLoader.getSystemResourceAsStream("icons/tick_32.png"));
			return new ImageIcon(bytes);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public ImageIcon saveIcon24() {
		try {
			byte[] bytes = IOUtils.toByteArray(ClassLoader.getSystemResourceAsStream("icons/btn_save_24.png"));
			return new ImageIcon(bytes);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Smaller grey file image, paired with fileGreyIcon32.
	 */
	public ImageIcon fileGreyIcon16() {
		try {
			byte[] bytes = IOUtils.toByteArray(ClassLoader.getSystemResourceAsStream("icons/file_grey_16.png"));
			return new ImageIcon(bytes);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * The only GIF resource here. ImageIcon(byte[]) accepts GIF as well as PNG, so the read path
	 * is the same as for every other method.
	 */
	public ImageIcon loadingIcon() {
		try {
			// Each call yields a separate ImageIcon, so a caller showing this in several places
			// gets independent instances.
			byte[] bytes = IOUtils.toByteArray(ClassLoader.getSystemResourceAsStream("icons/loading_icon.gif"));
			return new ImageIcon(bytes);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public ImageIcon penIcon16() {
		try {
			byte[] bytes = IOUtils.toByteArray(ClassLoader.getSystemResourceAsStream("icons/pen_16.png"));
			return new ImageIcon(bytes);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * A 24 image outside the btn_ prefix and without a hover counterpart, unlike the button
	 * images.
	 */
	public ImageIcon penWhiteIcon24() {
		try {
			byte[] bytes = IOUtils.toByteArray(ClassLoader.getSystemResourceAsStream("icons/pen_white_24.png"));
			return new ImageIcon(bytes);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Hover file for arrowUpIcon24.
	 */
	public ImageIcon arrowUpHoverIcon24() {
		try {
			byte[] bytes = IOUtils.toByteArray(ClassLoader.getSystemResourceAsStream("icons/btn_arrow_up_24_hover.png"));
			return new ImageIcon(bytes);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public ImageIcon pcIcon32() {
		try {
			byte[] bytes = IOUtils.toByteArray(ClassLoader.getSystemResourceAsStream("icons/pc_32.png"));
			return new ImageIcon(bytes);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * The crl name is used as it stands. Like the shield, document and book images, it has only a
	 * 16 size here.
	 */
	public ImageIcon crlIcon16() {
		try {
			byte[] bytes = IOUtils.toByteArray(ClassLoader.getSystemResourceAsStream("icons/crl_16.png"));
			return new ImageIcon(bytes);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public ImageIcon arrowUpIcon24() {
		try {
			byte[] bytes = IOUtils.toByteArray(ClassLoader.getSystemResourceAsStream("icons/btn_arrow_up_24.png"));
			return new ImageIcon(bytes);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Grey key at 16, paired with keyGreyIcon32.
	 */
	public ImageIcon keyGreyIcon16() {
		try {
			byte[] bytes = IOUtils.toByteArray(ClassLoader.getSystemResourceAsStream("icons/key_grey_16.png"));
			return new ImageIcon(bytes);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Hover file for viewIcon24. viewIcon16 has no hover variant.
	 */
	public ImageIcon viewHoverIcon24() {
		try {
			byte[] bytes = IOUtils.toByteArray(ClassLoader.getSystemResourceAsStream("icons/btn_view_24_hover.png"));
			return new ImageIcon(bytes);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Pairs with userIcon32.
	 */
	public ImageIcon userIcon16() {
		try {
			byte[] bytes = IOUtils.toByteArray(ClassLoader.getSystemResourceAsStream("icons/user_16.png"));
			return new ImageIcon(bytes);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Hover file for plusIcon24.
	 */
	public ImageIcon plusHoverIcon24() {
		try {
			byte[] bytes = IOUtils.toByteArray(ClassLoader.getSystemResourceAsStream("icons/btn_plus_24_hover.png"));
			return new ImageIcon(bytes);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public ImageIcon refreshIcon24() {
		try {
			byte[] bytes = IOUtils.toByteArray(ClassLoader.getSystemResourceAsStream("icons/btn_refresh_24.png"));
			return new ImageIcon(bytes);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Larger home image, paired with homeIcon16.
	 */
	public ImageIcon homeIcon32() {
		try {
			byte[] bytes = IOUtils.toByteArray(ClassLoader.getSystemResourceAsStream("icons/home_32.png"));
			return new ImageIcon(bytes);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Plain minus button, paired with minusHoverIcon24.
	 */
	public ImageIcon minusIcon24() {
		try {
			byte[] bytes = IOUtils.toByteArray(ClassLoader.getSystemResourceAsStream("icons/btn_minus_24.png"));
			return new ImageIcon(bytes);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Policy images come at 16 and 32 under the policy_ base.
	 */
	public ImageIcon policyIcon32() {
		try {
			byte[] bytes = IOUtils.toByteArray(ClassLoader.getSystemResourceAsStream("icons/policy_32.png"));
			return new ImageIcon(bytes);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public ImageIcon appIcon16() {
		try {
			byte[] bytes = IOUtils.toByteArray(ClassLoader.getSystemResourceAsStream("icons/dortara_icon_16.png"));
			return new ImageIcon(bytes);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Plain certificate at 16. The grey certificate exists only at 32.
	 */
	public ImageIcon certificateIcon16() {
		try {
			byte[] bytes = IOUtils.toByteArray(ClassLoader.getSystemResourceAsStream("icons/certificate_16.png"));
			return new ImageIcon(bytes);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Plain left arrow, without the begin mark, paired with arrowLeftHoverIcon24.
	 */
	public ImageIcon arrowLeftIcon24() {
		try {
			byte[] bytes = IOUtils.toByteArray(ClassLoader.getSystemResourceAsStream("icons/btn_arrow_left_24.png"));
			return new ImageIcon(bytes);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Selected state, paired with radioUnselectedIcon.
	 */
	public ImageIcon radioSelectedIcon() {
		try {
			byte[] bytes = IOUtils.toByteArray(ClassLoader.getSystemResourceAsStream("icons/radio_selected.png"));
			return new ImageIcon(bytes);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public ImageIcon arrowLeftHoverIcon24() {
		try {
			byte[] bytes = IOUtils.toByteArray(ClassLoader.getSystemResourceAsStream("icons/btn_arrow_left_24_hover.png"));
			return new ImageIcon(bytes);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Hover file for arrowRightEndIcon24.
	 */
	public ImageIcon arrowRightEndHoverIcon24() {
		try {
			byte[] bytes = IOUtils.toByteArray(ClassLoader.getSystemResourceAsStream("icons/btn_arrow_right_end_24_hover.png"));
			return new ImageIcon(bytes);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Card image, which exists only at 32.
	 */
	public ImageIcon cardIcon32() {
		try {
			byte[] bytes = IOUtils.toByteArray(ClassLoader.getSystemResourceAsStream("icons/card_32.png"));
			return new ImageIcon(bytes);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Larger clock image, paired with clockIcon16.
	 */
	public ImageIcon clockIcon32() {
		try {
			byte[] bytes = IOUtils.toByteArray(ClassLoader.getSystemResourceAsStream("icons/clock_32.png"));
			return new ImageIcon(bytes);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public ImageIcon minusHoverIcon24() {
		try {
			byte[] bytes = IOUtils.toByteArray(ClassLoader.getSystemResourceAsStream("icons/btn_minus_24_hover.png"));
			return new ImageIcon(bytes);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Smaller invalid image, paired with invalidIcon32.
	 */
	public ImageIcon invalidIcon16() {
		try {
			byte[] bytes = IOUtils.toByteArray(ClassLoader.getSystemResourceAsStream("icons/invalid_16.png"));
			return new ImageIcon(bytes);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Larger buble image. It uses the same spelling as bubleIcon16, so both literals must change
	 * together.
	 */
	public ImageIcon bubleIcon32() {
		try {
			byte[] bytes = IOUtils.toByteArray(ClassLoader.getSystemResourceAsStream("icons/buble_32.png"));
			return new ImageIcon(bytes);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Plain down arrow, paired with arrowDownHoverIcon24.
	 */
	public ImageIcon arrowDownIcon24() {
		try {
			byte[] bytes = IOUtils.toByteArray(ClassLoader.getSystemResourceAsStream("icons/btn_arrow_down_24.png"));
			return new ImageIcon(bytes);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Has no size, like the checkbox, radio and logo images; the file name open_doc_info.png
	 * matches the method name.
	 */
	public ImageIcon openDocInfoIcon() {
		try {
			byte[] bytes = IOUtils.toByteArray(ClassLoader.getSystemResourceAsStream("icons/open_doc_info.png"));
			return new ImageIcon(bytes);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Shield image, which exists only at 16.
	 */
	public ImageIcon shieldIcon16() {
		try {
			byte[] bytes = IOUtils.toByteArray(ClassLoader.getSystemResourceAsStream("icons/shield_16.png"));
			return new ImageIcon(bytes);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

}
