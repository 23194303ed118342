/*
 * Picks a date and time: a calendar field chooses the day and a spinner formatted HH:mm:ss chooses
 * the time. getDate merges the two into one Date, which is the value the Choose action stores.
 * Instances are created only through the static chooseDate methods, which preset both fields and
 * run choose.
 */
package com.brisarex.components.choosers;

import app.ui.Services;

import com.brisarex.dortara.app.Startup;
import com.brisarex.dortara.app.utils.UiUtils;
import com.google.common.base.Optional;
import com.toedter.calendar.JDateChooser;

import java.awt.BorderLayout;
import java.awt.Window;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerDateModel;

public class DateChooser extends AbstractChooser<JPanel, Date> {

	private JDateChooser dateChooser;
	private JSpinner timeSpinner;

	private JPanel buildGui() {
		dateChooser = new JDateChooser();
		dateChooser.setFont(UiUtils.defaultFont.get());
		UiUtils.setFixedSize(dateChooser, 105, 23);

		timeSpinner = new JSpinner(new SpinnerDateModel());
		timeSpinner.setFont(UiUtils.defaultFont.get());
		timeSpinner.setEditor(new JSpinner.DateEditor(timeSpinner, "HH:mm:ss"));
		UiUtils.setFixedSize(timeSpinner, 85, 23);

		final JPanel panel = new JPanel();
		panel.add(dateChooser);
		panel.add(timeSpinner);

		return panel;
	}

	/**
	 * date must be non-null, because SpinnerDateModel rejects null values. The spinner keeps the
	 * full date, but getDate reads only its time fields.
	 */
	public final void setDate(final Date date) {
		this.dateChooser.setDate(date);
		timeSpinner.setValue(date);
	}

	public Date getDate() {
		final Date chosenDate = dateChooser.getDate();
		// With no day chosen there is no value, whatever the spinner shows, so Choose stores
		// absent.
		if (chosenDate == null) {
			return null;
		}
		final Date chosenTime = ((SpinnerDateModel) timeSpinner.getModel()).getDate();

		// Keeps the day from dateChooser and takes only the hour, minute and second from the
		// spinner, with milliseconds set to zero. For example, a chosen day at 00:00 plus a
		// spinner showing 14:30:15 gives that day at 14:30:15.000, in the default time zone.
		final Calendar chosenTimeCal = Calendar.getInstance();
		chosenTimeCal.setTime(chosenTime);

		final Calendar chosenComposedCal = Calendar.getInstance();
		chosenComposedCal.setTime(chosenDate);
		chosenComposedCal.set(Calendar.HOUR_OF_DAY, chosenTimeCal.get(Calendar.HOUR_OF_DAY));
		chosenComposedCal.set(Calendar.MINUTE, chosenTimeCal.get(Calendar.MINUTE));
		chosenComposedCal.set(Calendar.SECOND, chosenTimeCal.get(Calendar.SECOND));
		chosenComposedCal.set(Calendar.MILLISECOND, 0);
		return chosenComposedCal.getTime();
	}

	private DateChooser() {
		this(new Date());
	}

	private DateChooser(final Date initetDate) {
		super(new JPanel(new BorderLayout()), Services.bundleStrings.windowsTitlesBundle.dateChooserWindowTitle(),
				UiUtils.GoldenRatio.goldenSizeDefault(250));
		// The fields built by buildGui go into the center of the BorderLayout panel passed to
		// super as the chooser component.
		getChooserComponent().add(buildGui(), BorderLayout.CENTER);
		setDate(initetDate);
	}

	@Override
	protected Date getChoosedValue() {
		return getDate();
	}

	public static Optional<Date> chooseDate(final Window owner) {
		return new DateChooser().choose(owner);
	}

	public static Optional<Date> chooseDate(final Window owner, final Date date) {
		return new DateChooser(date).choose(owner);
	}

	public static void main(String[] args) {
		Startup.initCore();
		System.out.println(DateChooser.chooseDate(null));
	}
}
