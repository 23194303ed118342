/*
 * Shared base for builders that produce an Out result, holding the validation reports and the
 * detail kinds the caller requested.
 */
package app.verify;

import app.validation.ValidationReports;

import com.brisarex.dortara.web.verify.verifyV5.VerifyDetailEnumV5;

import java.util.List;

public abstract class VerificationBase<Out> {

	protected final ValidationReports context;
	protected final List<VerifyDetailEnumV5> details;

	public VerificationBase(ValidationReports context, List<VerifyDetailEnumV5> details) {
		this.context = context;
		this.details = details;
	}
}
