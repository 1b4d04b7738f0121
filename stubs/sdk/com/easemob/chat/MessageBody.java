// Stand-in for the IM service's client library: the content of a chat message.
package com.easemob.chat;

public abstract class MessageBody {
}
