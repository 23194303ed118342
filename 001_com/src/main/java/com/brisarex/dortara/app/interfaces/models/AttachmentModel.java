package com.brisarex.dortara.app.interfaces.models;

import com.brisarex.components.mvcpattern.ObservableModel;

/**
 * An item of a plain table (attachments, devices) that needs nothing beyond being observable.
 */
public interface AttachmentModel extends ObservableModel {
}
