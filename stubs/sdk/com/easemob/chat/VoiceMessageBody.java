// Stand-in for the IM service's client library: a voice message, a local audio file and its length in seconds.
package com.easemob.chat;

import java.io.File;

public class VoiceMessageBody extends MessageBody {
	private final String localUrl;
	private final int length;

	public VoiceMessageBody(File file, int length) {
		this(file.getAbsolutePath(), length);
	}

	public VoiceMessageBody(String localPath, int length) {
		this.localUrl = localPath;
		this.length = length;
	}

	public String getLocalUrl() {
		return localUrl;
	}

	public int getLength() {
		return length;
	}
}
