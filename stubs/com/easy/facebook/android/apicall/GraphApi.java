// Stand-in for the Easy Facebook Android SDK (no registry here serves it). It stands for the posting
// server too: it knows the access tokens it issued and keeps each status posted, in order.
package com.easy.facebook.android.apicall;

import com.easy.facebook.android.error.EasyFacebookError;
import com.easy.facebook.android.facebook.Facebook;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class GraphApi {
	public static final Set<String> validTokens = Collections.synchronizedSet(new HashSet<String>());
	public static final List<String> posted = Collections.synchronizedList(new ArrayList<String>());

	private final Facebook facebook;

	public GraphApi(Facebook facebook) {
		this.facebook = facebook;
	}

	public static String issueToken() {
		String token = UUID.randomUUID().toString();
		validTokens.add(token);
		return token;
	}

	/** Posts a status; fields are the post's optional parts (link, privacy and so on). Answers the post's id. */
	public String setStatus(String message, String... fields) throws EasyFacebookError {
		if (!validTokens.contains(facebook.getAccessToken())) {
			throw new EasyFacebookError("{\"error\":{\"message\":\"Error validating access token\",\"type\":\"OAuthException\",\"code\":190}}");
		}
		if (message == null || message.length() == 0) {
			throw new EasyFacebookError("{\"error\":{\"message\":\"(#100) Missing message or attachment\",\"type\":\"OAuthException\",\"code\":100}}");
		}
		synchronized (posted) {
			posted.add(message);
			return String.valueOf(posted.size());
		}
	}
}
