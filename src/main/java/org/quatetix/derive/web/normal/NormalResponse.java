/*
 * Parses the raw response bytes as one JSON object. The "message" member goes to errorMsg, and the
 * "value" member, when present, is kept as JSON text in dataString, which getJson hands to the
 * task for deserialization.
 */
package org.quatetix.derive.web.normal;

import org.quatetix.library.log.Log;
import org.quatetix.library.web.HttpResponse;
import org.quatetix.library.web.exception.UnParseableResponseDataException;
import org.json.JSONObject;

public class NormalResponse extends HttpResponse {

	public String dataString;
	public String errorMsg;

	@Override
	public void parse() throws UnParseableResponseDataException {
		Log.LOG_E("", ">>>>response>>>" + new String(mBytesEntity) + "<<<<<");
		try {
			// The bytes are decoded with the platform default charset.
			JSONObject jsonObject = new JSONObject(new String(mBytesEntity));
			// optString gives "" when the key is absent, so after a successful parse errorMsg is
			// empty, never null.
			errorMsg = jsonObject.optString("message");
			// A JSON null value is non-null here and becomes the text "null", which handleResponse
			// then skips.
			if (jsonObject.opt("value")!=null) {
				dataString = jsonObject.opt("value").toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Every parse failure becomes UnParseableResponseDataException, which tryRequest maps
			// to DATA_PARSE_ERROR without retrying.
			throw new UnParseableResponseDataException(e.getMessage());
		}

	}

	@Override
	public String getJson() {
		return dataString;
	}

}
