// Stand-in for the chat SDK's MessageBody (com.easemob.chat): what a message carries, a text or a command.
package com.easemob.chat;

public abstract class MessageBody {
}
