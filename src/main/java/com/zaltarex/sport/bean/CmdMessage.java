/*
 * Holds one command message: sender details, receiver id, action, title, content, link, read flag,
 * extra text and creation and modification times. Instances cross Android component boundaries as
 * a Parcel. writeToParcel writes the sixteen fields in a fixed order, and CREATOR.createFromParcel
 * reads them back in exactly that order, so any added or reordered field must change in both
 * places. Fields start as empty strings, zero or false, but the full constructor and parcel reads
 * can still store nulls.
 */
package com.zaltarex.sport.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CmdMessage implements Parcelable {
    public String messageId = "";
    public String fromId = "";
    public String fromName = "";
    public String fromIcon = "";
    public String fromSex = "";
    public String toId = "";
    public String action = "";
    /**
     * Boxed Long: writeToParcel unboxes it with writeLong, so it must be non-null before the
     * object is parcelled, as must gmtCreate and gmtModify.
     */
    public Long timestamp = 0L;
    public String messageContent = "";
    public String messageTitle = "";
    public String url = "";
    public Boolean isRead = false;
    public String extra = "";
    public Long gmtCreate = 0L;
    public Long gmtModify = 0L;
    public String isDeleted = "";

    public CmdMessage() {
    }

    public CmdMessage( String messageId
                     ) {
        this.messageId = messageId;
    }

    public CmdMessage(String messageId, String fromId, String fromName, String fromIcon, String fromSex, String toId
        , String action
        , Long timestamp
        , String messageContent
        , String messageTitle
        , String url
        , Boolean isRead
        , String extra
        , Long gmtCreate
        , Long gmtModify
        , String isDeleted
        ) {
        this.messageId = messageId;
        this.fromId = fromId;
        this.fromName = fromName;
        this.fromIcon = fromIcon;
        this.fromSex = fromSex;
        this.toId = toId;
        this.action = action;
        this.timestamp = timestamp;
        this.messageContent = messageContent;
        this.messageTitle = messageTitle;
        this.url = url;
        this.isRead = isRead;
        this.extra = extra;
        this.gmtCreate = gmtCreate;
        this.gmtModify = gmtModify;
        this.isDeleted = isDeleted;
    }
    
    /**
     * Returns the creation time gmtCreate, not timestamp. Unboxing to long means a null gmtCreate
     * throws NullPointerException here.
     */
    public long getMsgTime() {
        return gmtCreate;
    }
    
    public String getMessage() {
        return messageContent;
    }
    
    @Override
    public String toString() {
        // gmtCreate and gmtModify are read as epoch milliseconds and shown in the device's default
        // locale and time zone, so a value of 0 prints the epoch start shifted to local time.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        // Object.toString supplies the class name and identity hash, which tells apart instances
        // whose field values are equal.
        String superStr = "\nsuper=" + super.toString();
        String _messageId = "\nmessageId=" + messageId;
        String _fromId = "\nfromId=" + fromId;
        String _fromName = "\nfromName=" + fromName;
        String _fromIcon = "\nfromIcon=" + fromIcon;
        String _fromSex = "\nfromSex=" + fromSex;
        String _toId = "\ntoId=" + toId;
        String _action = "\naction=" + action;
        String _timestamp = "\ntimestamp=" + timestamp;
        String _messageContent = "\nmessageContent=" + messageContent;
        String _messageTitle = "\nmessageTitle=" + messageTitle;
        String _url = "\nurl=" + url;
        String _isRead = "\nisRead=" + isRead;
        String _extra = "\nextra=" + extra;
        String _gmtCreate = "\ngmtCreate=" + df.format(new Date(gmtCreate));
        String _gmtModify = "\ngmtModify=" + df.format(new Date(gmtModify));
        String _isDeleted = "\nisDeleted=" + isDeleted;
        return superStr + _messageId + _fromId + _fromName + _fromIcon + _fromSex + _toId + _action + _timestamp + _messageContent + _messageTitle + _url + _isRead + _extra + _gmtCreate + _gmtModify + _isDeleted;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(messageId);
        dest.writeString(fromId);
        dest.writeString(fromName);
        dest.writeString(fromIcon);
        dest.writeString(fromSex);
        dest.writeString(toId);
        dest.writeString(action);
        dest.writeLong(timestamp);
        dest.writeString(messageContent);
        dest.writeString(messageTitle);
        dest.writeString(url);
        // Parcel has no boolean slot here, so isRead is sent as 1 or 0. A null isRead is written
        // as 0 and therefore arrives as false.
        dest.writeInt(isRead != null && isRead ? 1 : 0);
        dest.writeString(extra);
        dest.writeLong(gmtCreate);
        dest.writeLong(gmtModify);
        dest.writeString(isDeleted);
    }

    /**
     * Android locates this static CREATOR field by name to rebuild instances. It starts from the
     * no-argument constructor and then overwrites every field.
     */
    public static final Creator<CmdMessage> CREATOR = new Creator<CmdMessage>() {
        @Override
        public CmdMessage[] newArray(int size) {
            return new CmdMessage[size];
        }

        @Override
        public CmdMessage createFromParcel(Parcel in) {
            CmdMessage cmdMessage = new CmdMessage();
            cmdMessage.messageId = in.readString();
            cmdMessage.fromId = in.readString();
            cmdMessage.fromName = in.readString();
            cmdMessage.fromIcon = in.readString();
            cmdMessage.fromSex = in.readString();
            cmdMessage.toId = in.readString();
            cmdMessage.action = in.readString();
            cmdMessage.timestamp = in.readLong();
            cmdMessage.messageContent = in.readString();
            cmdMessage.messageTitle = in.readString();
            cmdMessage.url = in.readString();
            // Any non-zero int is read as true, which matches the 1/0 encoding used when writing.
            cmdMessage.isRead = in.readInt() != 0;
            cmdMessage.extra = in.readString();
            cmdMessage.gmtCreate = in.readLong();
            cmdMessage.gmtModify = in.readLong();
            cmdMessage.isDeleted = in.readString();
            return cmdMessage;
        }
    };

}
