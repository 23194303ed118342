/*
 * Exposes the typed message payload of any object that carries one.
 */
package messaging;

import app.message.MessagePayload;

public interface PayloadHolder<P extends MessagePayload> {
	P getPayload();
}
