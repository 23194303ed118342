/*
 * Timestamp request with no members of its own; AddTsProcess reads all of its data through the
 * inherited base.
 */
package app.timestamp;

import app.timestamp2.TsRequestBase;

public class AddTsRequest extends TsRequestBase<byte[]> {

}
