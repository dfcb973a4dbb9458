/*
 * Holds one feed note (author, text, images, replies, likes and timestamps) and moves it between
 * JSON strings, Parcel and in-memory lists. Images and replies exist both as lists and as JSON:
 * the JSON constructor parses the strings with Gson, the list constructor serializes the lists,
 * and the JSON getters build and cache the string on first use. Several pairs of fields hold one
 * datum under two names (id/noteId, noteImage/noteImages, likeSize/likes), and each getter falls
 * back to the partner field. update merges a newer copy field by field, and the Parcel pair
 * carries the fields in one fixed order.
 */
package com.zaltarex.sport.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Array;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class Note implements BaseNote ,Parcelable {
	private String id;
	private String userId;
	private String userSex;
	private String userName;
	private String userIcon;
	private String noteContent;
	/**
	 * Cached JSON form of noteImages, set by the list constructor or built lazily by
	 * getNoteImagesJson.
	 */
	private String noteImagesJson;
	/**
	 * Cached JSON form of replys, handled the same way as noteImagesJson.
	 */
	private String replysJson;
	private String address;
	private Boolean isLike;
	/**
	 * Like count; getLikeSize falls back to likes when this is not positive.
	 */
	private Integer likeSize=0;
	private Integer replySize=0;
	private Long gmtCreate;
	private Long gmtModify;
	/**
	 * Names of recent likers, newest first because addLike inserts at the front.
	 */
	private ArrayList<String> topLikes;
	private ArrayList<String> topic;
	private ArrayList<NoteReply> replys;
	private ArrayList<NoteImage> noteImages;
	private ArrayList<Medal> userMedal;
	private String isDeleted;
	/**
	 * Alternate identifier; getId and getNoteId each try the other field when their own is empty.
	 */
	private String noteId;
	private String cover;
	/**
	 * Second image list beside noteImages; getNoteImage and getNoteImages each prefer their own
	 * list and fall back to the other when theirs is empty.
	 */
	private ArrayList<NoteImage> noteImage;
	private Integer likes=0;
	/**
	 * Carried through the Parcel, unlike isFavoring.
	 */
	private boolean commentsIsExpanded = false;
	
	//是否关注
	public boolean isFavoring=false;
	
	public Note(){
	}
	
	public Note(String id){
		this.id=id;
	}
	
	public Note(String id, String userId, String userSex, String userName,
			String userIcon, String noteContent, String noteImagesJson,
			String replysJson, String address, Long gmtCreate, Long gmtModify,
			String isDeleted) {
		super();
		this.id = id;
		this.userId = userId;
		this.userSex = userSex;
		this.userName = userName;
		this.userIcon = userIcon;
		this.noteContent = noteContent;
		this.noteImagesJson = noteImagesJson;
		this.replysJson = replysJson;
		// jArrayToList returns null for null JSON or a parse failure, so a list can be null while
		// its raw string is still kept.
		this.noteImages =jArrayToList(noteImagesJson, NoteImage.class);
		this.replys = jArrayToList(replysJson, NoteReply.class);
		this.address = address;
		this.gmtCreate = gmtCreate;
		this.gmtModify = gmtModify;
		this.isDeleted = isDeleted;
	}

	public Note(String id, String userId, String userSex, String userName,
			String userIcon, String noteContent, ArrayList<NoteImage> noteImagesjson,
			ArrayList<NoteReply> replysJson, String address, Long gmtCreate, Long gmtModify,
			String isDeleted) {
		super();
		this.id = id;
		this.userId = userId;
		this.userSex = userSex;
		this.userName = userName;
		this.userIcon = userIcon;
		this.noteContent = noteContent;
		this.noteImages = noteImagesjson;
		// The list and its JSON form agree at construction because each string is serialized from
		// the list just stored.
		this.noteImagesJson = listToJString(noteImagesjson);
		this.replys = replysJson;
		this.replysJson = listToJString(replysJson);
		this.address = address;
		this.gmtCreate = gmtCreate;
		this.gmtModify = gmtModify;
		this.isDeleted = isDeleted;
	}

	@Override
	public String getId() {
		// Returns id when non-empty, else noteId when non-empty, else "" for a null id; for
		// example, id null with noteId "n7" gives "n7".
		if (!TextUtils.isEmpty(id)) {
			return id;
		} else if (!TextUtils.isEmpty(noteId)) {
			return noteId;
		} else {
			return id == null ? "" : id;
		}
	}

	@Override
	public void setId(String id) {
		this.id = id;
	}
	
	public String getNoteId() {
		// Mirrors getId with the preference reversed, but when both fields are empty it returns
		// noteId as it is, which may be null.
		if (!TextUtils.isEmpty(noteId)) {
			return noteId;
		} 
		
		if (!TextUtils.isEmpty(id)) {
			return id;
		} 
		
		return noteId;
	}

	public void setNoteId(String noteId) {
		this.noteId = noteId;
	}

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public ArrayList<NoteImage> getNoteImage() {
		// Returns noteImage when it has entries, otherwise noteImages when that has entries,
		// otherwise noteImage as it is, which may be null or empty.
		if (noteImage != null && noteImage.size() > 0) {
			return noteImage;
		}
		
		return (noteImages != null && noteImages.size() > 0) ? noteImages : noteImage;
	}

	public void setNoteImage(ArrayList<NoteImage> noteImage) {
		this.noteImage = noteImage;
	}

	@Override
	public String getUserId() {
		return userId==null?"":userId;
	}

	@Override
	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserSex() {
		return userSex==null?"":userSex;
	}

	public void setUserSex(String userSex) {
		this.userSex = userSex;
	}

	@Override
	public String getUserName() {
		return userName==null?"":userName;
	}

	@Override
	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserIcon() {
		return userIcon==null?"":userIcon;
	}

	public void setUserIcon(String userIcon) {
		this.userIcon = userIcon;
	}

	public String getNoteContent() {
		return noteContent==null?"":noteContent;
	}

	public void setNoteContent(String noteContent) {
		this.noteContent = noteContent;
	}

	public ArrayList<NoteImage> getNoteImages() {
		// Returns noteImages when it has entries, otherwise noteImage when that has entries,
		// otherwise noteImages as it is.
		if (noteImages != null && noteImages.size() > 0) {
			return noteImages;
		} 

		return noteImage != null && noteImage.size() > 0 ? noteImage : noteImages;
	}
	
	public void setNoteImages(ArrayList<NoteImage> noteImages) {
		this.noteImages = noteImages;
	}
	
	public String getNoteImagesJson() {
		// Returns "" while noteImages is null; otherwise serializes only when nothing is cached,
		// so later changes to noteImages show up here only after setNoteImagesJson(null) clears
		// the cache.
		if(noteImages==null){
			return "";
		}
		if(noteImagesJson==null){
			noteImagesJson=listToJString(noteImages);
		}
		return noteImagesJson;
	}

	public void setNoteImagesJson(String noteImagesJson) {
		this.noteImagesJson = noteImagesJson;
	}

	public ArrayList<Medal> getUserMedal() {
		return userMedal;
	}

	public void setUserMedal(ArrayList<Medal> userMedal) {
		this.userMedal = userMedal;
	}
	
	public Integer getReplySize() {
		return replySize==null?0:replySize;
	}

	public void setReplySize(Integer replySize) {
		this.replySize = replySize;
	}
	
	public Integer getLikeSize() {
		// Prefers a positive likeSize, then a positive likes, else 0; for example, likeSize 0 with
		// likes 4 gives 4.
		if (likeSize != null && likeSize > 0) {
			return likeSize;
		}
		
		return (likes != null && likes > 0) ? likes : 0;
	}

	public void setLikeSize(Integer likeSize) {
		this.likeSize = likeSize;
	}
	
	public String getReplysJson() {
		// Same lazy caching as getNoteImagesJson, based on replys.
		if(replys==null){
			return "";
		}
		if(replysJson==null){
			replysJson=listToJString(replys);
		}
		return replysJson;
	}
	
	public void setReplysJson(String replysJson) {
		this.replysJson = replysJson;
	}

	public void setReplys(ArrayList<NoteReply> replys) {
		this.replys = replys;
	}
	
	public ArrayList<NoteReply> getReplys() {
		return replys;
	}

	public String getAddress() {
		return address==null?"":address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public Boolean isLike() {
		// A null value counts as not liked.
		return isLike == null?false:isLike;
	}

	public void setIsLike(Boolean isLike) {
		this.isLike = isLike;
	}
	
	public ArrayList<String> getTopLikes() {
		return topLikes;
	}

	public void setTopLikes(ArrayList<String> topLikes) {
		this.topLikes = topLikes;
	}
	
	public ArrayList<String> getTopic() {
		return topic;
	}

	public void setTopic(ArrayList<String> topic) {
		this.topic = topic;
	}

	public Long getGmtCreate() {
		// A null timestamp reads as 0.
		return gmtCreate == null ? 0 : gmtCreate;
	}

	public void setGmtCreate(long gmtCreate) {
		this.gmtCreate = gmtCreate;
	}

	public Long getGmtModify() {
		return gmtModify == null ? 0 : gmtModify;
	}

	public void setGmtModify(long gmtModify) {
		this.gmtModify = gmtModify;
	}

	public String getIsDeleted() {
		return isDeleted == null ? "" : isDeleted;
	}

	public void setIsDeleted(String isDeleted) {
		this.isDeleted = isDeleted;
	}
	
	public boolean isCommentsIsExpanded() {
		return commentsIsExpanded;
	}

	public void setCommentsIsExpanded(boolean commentsIsExpanded) {
		this.commentsIsExpanded = commentsIsExpanded;
	}

	public void addReplys(NoteReply noteReply){
		// Creates the list on first use and appends at the end.
		if(replys==null){
			replys=new ArrayList<NoteReply>();
		}
		replys.add(noteReply);
	}
	
	/*
	 * 根据被恢复的回复ID来插入列表当中
	 * */
	public void addReplys(NoteReply noteReply,NoteReply beReplySId){
		// Puts the new reply right after the one it answers, found with indexOf and so by equals:
		// for [a, b, c] with target b the result is [a, b, new, c]. A target that is absent or not
		// given appends instead. This overload does not create the list, so replys must already be
		// non-null.
		if(beReplySId!=null){
			int index=replys.indexOf(beReplySId);
			if(index>=0){
				replys.add(index + 1, noteReply);
			}else{
				replys.add(noteReply);
			}
		}else{
			replys.add(noteReply);
		}
	}

	/**
	 * Asks Gson for an array of clzss, whose class is taken from a reflectively built zero-length
	 * array, then copies it into an ArrayList. Null JSON gives null, and a parse error is printed
	 * and also gives null, so callers must accept a null list.
	 */
	private <T> ArrayList<T> jArrayToList(String jstring,
			Class<T> clzss) {
		try {
			Gson gson = new Gson();
			@SuppressWarnings("unchecked")
			T[] array = (T[]) gson.fromJson(jstring, Array.newInstance(clzss, 0).getClass());
			// Arrays.asList is fixed-size; the copy makes the list growable, as addReplys needs.
			ArrayList<T> arrayList = array == null ? null : new ArrayList<T>(Arrays.asList(array));
			return arrayList;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Serializes the list with a fresh Gson instance.
	 */
	private <T> String listToJString(List<T> list){
		Gson gson = new Gson();
		String json = gson.toJson(list);
		return json;
	}

	public void addLike(String nikeName) {
		if(topLikes==null){
			topLikes=new ArrayList<String>();
		}
		// The newest liker goes to the front, and the unboxed likeSize rises by one, so likeSize
		// must not be null here.
		topLikes.add(0,nikeName);
		likeSize++;
	}

	public String likeToString() {
		// Joins the names with the one-character separator "、" and then cuts the trailing one; for
		// example, [Ann, Bo] becomes "Ann、Bo".
		if(topLikes!=null&&topLikes.size()>0){
			StringBuilder sb=new StringBuilder();
			for(String l:topLikes){
				sb.append(l+"、");
			}
			return sb.substring(0, sb.length()-1);
		}else
			return "";
	}

	public void removeLike(String nikeName) {
		if(topLikes!=null){
			// Removes the first matching name and, whenever topLikes exists, lowers likeSize by
			// one.
			topLikes.remove(nikeName);
			likeSize--;
		}
	}
	
	public User toUser() {
		// Builds a User that carries only the author's id, icon and name.
		User user = new User();
		user.userId = userId;
		user.headIcon = userIcon;
		user.userName = userName;
		
		return user;
	}

	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public String toString() {
		// Debug dump; timestamps are formatted in the default time zone, or shown as "-" when
		// unset.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		StringBuilder builder = new StringBuilder();
		builder.append("\n-----------------------------");
		builder.append("\nsuper=" + super.toString());
		builder.append("\nid=" + id);
		builder.append("\nuserId=" + userId);
		builder.append("\nuserSex=" + userSex);
		builder.append("\nuserName=" + userName);
		builder.append("\nuserIcon=" + userIcon);
		builder.append("\nnoteContent=" + noteContent);
		builder.append("\nnoteImage=" + noteImage);
		builder.append("\nnoteImagesJson=" + noteImagesJson);
		builder.append("\nreplysJson=" + replysJson);
		builder.append("\naddress=" + address);
		builder.append("\nisLike=" + isLike);
		builder.append("\nlikeSize=" + likeSize);
		builder.append("\nreplySize=" + replySize);
		builder.append("\ngmtCreate=" + (gmtCreate == null ? "-" : df.format(gmtCreate)));
		builder.append("\ngmtModify=" + (gmtModify == null ? "-" : df.format(gmtModify)));
		builder.append("\n-----------------------------");

		return builder.toString();
	}
	
	@Override 
    public void writeToParcel(Parcel dest, int flags) { 
		// This order must match createFromParcel exactly. writeInt unboxes likeSize, likes and
		// replySize, so none of them may be null. A missing timestamp is written as 0.
		dest.writeString(id);
		dest.writeString(noteId);
		dest.writeString(userId);
		dest.writeString(userSex);
		dest.writeString(userName);
		dest.writeString(userIcon);
		dest.writeString(noteContent);
		dest.writeString(cover);
		dest.writeList(noteImage);
		dest.writeString(noteImagesJson);
		dest.writeList(noteImages);
		dest.writeList(userMedal);
		dest.writeInt(likeSize);
		dest.writeInt(likes);
		dest.writeInt(replySize);
		dest.writeString(replysJson);
		dest.writeList(replys);
		dest.writeString(address);
		dest.writeInt(isLike != null && isLike ? 1 : 0);
		dest.writeList(topLikes);
		dest.writeList(topic);
		dest.writeLong(getGmtCreate());
		dest.writeLong(getGmtModify());
		dest.writeString(isDeleted);
		dest.writeInt(commentsIsExpanded ? 1 : 0);
    }
	
    public static final Parcelable.Creator<Note> CREATOR = new Creator<Note>() { 

        @Override 
        public Note[] newArray(int size) { 
            return new Note[size]; 
        } 

        @Override 
        public Note createFromParcel(Parcel source) { 
        	// Each list is allocated before readList because readList appends into the list it is
        	// given, so list fields come back non-null.
        	Note obj = new Note();
        	obj.id = source.readString();
        	obj.noteId = source.readString(); 
        	obj.userId = source.readString();
        	obj.userSex = source.readString();
        	obj.userName = source.readString();
        	obj.userIcon = source.readString();
        	obj.noteContent = source.readString();
        	obj.cover = source.readString();
        	obj.noteImage = new ArrayList<NoteImage>(); 
        	source.readList(obj.noteImage, NoteImage.class.getClassLoader());
        	obj.noteImagesJson = source.readString();
        	obj.noteImages = new ArrayList<NoteImage>(); 
        	source.readList(obj.noteImages, NoteImage.class.getClassLoader());
        	obj.userMedal = new ArrayList<Medal>(); 
        	source.readList(obj.userMedal, Medal.class.getClassLoader());
        	obj.likeSize = source.readInt();
        	obj.likes = source.readInt();
        	obj.replySize = source.readInt();
        	obj.replysJson = source.readString();
        	obj.replys = new ArrayList<NoteReply>(); 
        	source.readList(obj.replys, NoteReply.class.getClassLoader());
        	obj.address = source.readString();
        	// isLike is never null after unparceling; a null that was written as 0 comes back as
        	// false.
        	obj.isLike = source.readInt() != 0 ? true : false;
        	obj.topLikes = new ArrayList<String>(); 
        	source.readList(obj.topLikes, String.class.getClassLoader());
        	obj.topic = new ArrayList<String>(); 
        	source.readList(obj.topic, String.class.getClassLoader());
        	obj.gmtCreate = source.readLong();
        	obj.gmtModify = source.readLong();
        	obj.isDeleted = source.readString();
        	obj.commentsIsExpanded = source.readInt() != 0 ? true : false;
            return obj; 
        } 
    }; 
    
    public void update(Note note) {
    	// A null note changes nothing. Otherwise each field takes the incoming value only when it
    	// is non-empty, non-null or non-zero, so an update can never clear a field or reset a
    	// count to zero. For example, a local likeSize of 5 stays 5 when the incoming value is 0
    	// and becomes 7 when it is 7. isFavoring and commentsIsExpanded are left untouched.
    	if (note != null) {
    		this.id = (TextUtils.isEmpty(note.id) ? id : note.id);
        	this.noteId = (TextUtils.isEmpty(note.noteId) ? noteId : note.noteId);
        	this.userId = (TextUtils.isEmpty(note.userId) ? userId : note.userId);
        	this.userSex = (TextUtils.isEmpty(note.userSex) ? userSex : note.userSex);
        	this.userName = (TextUtils.isEmpty(note.userName) ? userName : note.userName);
        	this.userIcon = (TextUtils.isEmpty(note.userIcon) ? userIcon : note.userIcon);
        	this.noteContent = (TextUtils.isEmpty(note.noteContent) ? noteContent : note.noteContent);
        	this.cover = (TextUtils.isEmpty(note.cover) ? cover : note.cover);
        	this.noteImage = (note.noteImage == null || note.noteImage.size() == 0 ? noteImage : note.noteImage);
        	this.noteImagesJson = (TextUtils.isEmpty(note.noteImagesJson) ? noteImagesJson : note.noteImagesJson);
        	this.noteImages = (note.noteImages == null || note.noteImages.size() == 0 ? noteImages : note.noteImages);
        	this.userMedal = (note.userMedal == null || note.userMedal.size() == 0 ? userMedal : note.userMedal);
        	this.likeSize = ( note.likeSize == null || note.likeSize == 0 ? likeSize : note.likeSize);
        	this.likes = ( note.likes == null || note.likes == 0 ? likes : note.likes);
        	this.replySize = ( note.replySize == null || note.replySize == 0 ? replySize : note.replySize);
        	this.replysJson = (TextUtils.isEmpty(note.replysJson) ? replysJson : note.replysJson);
        	this.replys = (note.replys == null || note.replys.size() == 0 ? replys : note.replys);
        	this.address = (TextUtils.isEmpty(note.address) ? address : note.address);
        	// isLike is taken whenever it is non-null, so an incoming false does overwrite a local
        	// true.
        	this.isLike = (note.isLike == null ? isLike : note.isLike);
        	this.topLikes = (note.topLikes == null || note.topLikes.size() == 0 ? topLikes : note.topLikes);
        	this.topic = (note.topic == null || note.topic.size() == 0 ? topic : note.topic);
        	// Zero counts as unset for timestamps, matching how getGmtCreate reports a missing
        	// value.
        	this.gmtCreate = (note.gmtCreate == null || note.gmtCreate == 0 ? gmtCreate : note.gmtCreate);
        	this.gmtModify = (note.gmtModify == null || note.gmtModify == 0 ? gmtModify : note.gmtModify);
        	this.isDeleted = (TextUtils.isEmpty(note.isDeleted) ? isDeleted : note.isDeleted);
    	}
    }
}
