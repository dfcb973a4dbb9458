/*
 * Central table of server endpoint addresses: every field is a public static final String built by
 * concatenating URL_ROOT with an action path, so the whole table resolves once, when the class
 * initializes, and has no other state or call order. Each action path has the shape controller,
 * '!', method, '.zk', and the groups follow the server's controllers (login, user, note, friend,
 * gym, course, black list, group, order, coupon). Because each value is a compile-time constant
 * expression, javac inlines it into the classes that read it. Changing an address therefore takes
 * effect only after those callers are recompiled too.
 */
package com.zaltarex.http.action;

/**
 * 接口地址.
 */
public class Urls {

    /**
     * Scheme plus host with no trailing slash, because URL_ROOT supplies the slash before the
     * context path; the two full addresses near the end of the class repeat this host literally
     * instead of reading this field.
     */
    public static final String URL_ROOT_ADDRESS = "http://www.fitness-service.example";
    /**
     * Concatenated directly between host and path with no separator added, so any value set here
     * must carry its own leading colon.
     */
    public static final String URL_ROOT_PORT = "";

    /**
     * Ends with a slash, so every suffix below starts without one; for example URL_ROOT +
     * "userAction!rank.zk" yields the host, "/fatburn/userAction!rank.zk".
     */
    public static final String URL_ROOT = URL_ROOT_ADDRESS +URL_ROOT_PORT+ "/fatburn/";

    /**
     * Requests an SMS verification code during login or registration; FIND_PWD_SMSCODE_URL below
     * is the variant for password reset and pairs with FIND_PWD.
     */
    public static final String SECURITYCODE_URL = URL_ROOT + "loginAction!smsCode.zk";
    /**
     * Same loginAction controller as SECURITYCODE_URL, with a separate method for codes sent
     * during the reset-password flow.
     */
    public static final String FIND_PWD_SMSCODE_URL = URL_ROOT + "loginAction!smsCodeForPwd.zk";
    // 登录请求地址
    public static final String LOGIN_URL = URL_ROOT + "loginAction!login3.zk";
    // 注册
    public static final String REGISTER_URL = URL_ROOT + "loginAction!register.zk";
    // 用户信息
    public static final String USERINFO_URL = URL_ROOT + "userAction!usrInfo.zk";
    // 好友用户信息
    public static final String USERRELATIONINFO_URL = URL_ROOT + "userAction!relationUsrInfo.zk";

    /**
     * Served by loginAction rather than userAction.
     */
    public static final String HEADICON = URL_ROOT + "loginAction!avatar.zk";

    // 运动数量
    public static final String SPORT_AMOUNT_URL = URL_ROOT + "userAction!sportAmounts.zk";
    // 修改帐号
    public static final String MODIFY_ACCOUNT_URL = URL_ROOT + "userAction!updateUser.zk";
    // 修改关系人
    public static final String MODIFY_RELATION_URL = URL_ROOT + "userAction!updateRelationalUser.zk";
    /**
     * Fitness upload, kept separate from the diet-record upload on the next line although both go
     * to userAction.
     */
    public static final String FITNESS_URL = URL_ROOT + "userAction!uploadFitness.zk";
    /**
     * Uploads diet records despite the field name.
     */
    public static final String FITNESS_RECORD_URL = URL_ROOT + "userAction!uploadDietRecord.zk";
    // 检查手机是否存在
    public static final String CHECK_EXIST_URL = URL_ROOT + "loginAction!exist.zk";
    //天气
    public static final String GET_WEATHER = URL_ROOT + "loginAction!getWeather.zk";
    //社区
    public static final String GET_NOTE_URL = URL_ROOT + "noteAction!listAll.zk";
    /**
     * The trailing digit is part of the server method name "viewUnreadMessage1", so it must stay
     * in the string.
     */
    public static final String LIST_UNREAD_NOTE_URL1 = URL_ROOT + "noteAction!viewUnreadMessage1.zk";
    /**
     * One of three unread-note endpoints on noteAction (with LIST_UNREAD_NOTE_URL1 and
     * UNREAD_NOTE_URL), each mapped to a different server method.
     */
    public static final String GET_UNREAD_NOTE_URL =URL_ROOT+"noteAction!viewUnreadNote.zk";
    public static final String UNREAD_NOTE_URL = URL_ROOT + "noteAction!unreadNote.zk";
    /**
     * Lists notes filtered by user id, unlike GET_NOTE_URL, which lists all notes.
     */
    public static final String GET_NOTE_BYID = URL_ROOT+"noteAction!listByUserId.zk";
    public static final String GET_NOTE_LIKE = URL_ROOT+"noteAction!listLike.zk";
    /**
     * Returns like state for a note, alongside GET_NOTE_LIKE, which lists likes.
     */
    public static final String GET_NOTE_LIKE_STATE=URL_ROOT+"noteAction!isLike.zk";
    /**
     * QR code request on userAction.
     */
    public static final String GET_ZDCODE_URL = URL_ROOT + "userAction!getQRcode.zk";
    /**
     * Binds a device through userAction's bindDevice method.
     */
    public static final String MAC_URL = URL_ROOT + "userAction!bindDevice.zk";
    public static final String NEW_NOTE_URL = URL_ROOT + "noteAction!addNote.zk";
    public static final String REPLY_NOTE_URL = URL_ROOT + "noteAction!addReply.zk";
    public static final String GET_REPLAY_URL = URL_ROOT + "noteAction!getReplys.zk";
    /**
     * Paired with UNFAVOUR_URL; like and dislike are separate server methods rather than one
     * toggle.
     */
    public static final String FAVOUR_URL = URL_ROOT + "noteAction!like.zk";
    public static final String UNFAVOUR_URL = URL_ROOT + "noteAction!dislike.zk";
    /**
     * Complaint against a note on noteAction; complaints against a user go to COMPLAINT_USER_URL
     * on userAction.
     */
    public static final String COMPLAINT_URL = URL_ROOT + "noteAction!complaint.zk";
    // 投诉用户
    public static final String COMPLAINT_USER_URL = URL_ROOT + "userAction!complaint.zk";

    /**
     * Deletes a note; replies are deleted through DELETE_NOTE_REPLY_URL on the next line.
     */
    public static final String DELETE_NOTE_URL = URL_ROOT+"noteAction!delNote.zk";
    public static final String DELETE_NOTE_REPLY_URL = URL_ROOT+"noteAction!delReply.zk";

    // 好友添加链接
    public static final String FRIEND_ADD_URL = URL_ROOT+"FriendAction!request.zk";
    // 好友处理链接
    public static final String FRIEND_HANLDEREQUEST_URL = URL_ROOT + "FriendAction!handleRequest.zk";
    // 好友添加申请结果接口
    public static final String FRIEND_HANLDERESULT_URL = URL_ROOT + "FriendAction!handleResult.zk";
    // 好友请求信息
    public static final String FRIEND_GETREQUEST_URL = URL_ROOT + "FriendAction!getRequest.zk";
    // 开通关系人
    public static final String ADD_RELATED_USER = URL_ROOT + "userAction!newRelationUser.zk";
    // 删除相关人
    public static final String DELETE_USERRELATIONS_URL = URL_ROOT + "userAction!delRelationUser.zk";
    // 好友数据载入
    public static final String FRIEND_LOAD_URL = URL_ROOT +"FriendAction!get.zk";
    // 好友删除链接
    public static final String FRIEND_DELETE_URL =URL_ROOT +"FriendAction!delete.zk";
    // 搜索好友
    public static final String FRIEND_SEARCH = URL_ROOT + "SearchAction.zk";
    /**
     * The plain FRIEND_SEARCH above calls SearchAction without a '!method' part, while this one
     * targets its user method.
     */
    public static final String FRIEND_SEARCH_MORE = URL_ROOT + "SearchAction!user.zk";
    // 查询附近的人
    public static final String GET_NEAR_PEOPLE = URL_ROOT +"userAction!loadNearUsers.zk";
    // 更新地址
    public static final String UPDATE_ADDRESS_URL = URL_ROOT + "userAction!updateAddressByIP.zk";

    /***********************************动态页面******************************************/
    //动态页面 -运动总结
    public static final String SPORT_SUMMARY_URL = URL_ROOT + "userAction!sportSummary.zk";
    //动态页面 -详细页面 日记接口
    public static final String SPORT_DETAIL_URL = URL_ROOT + "userAction!sportDetail.zk";

    /**
     * 动态页 - 用户等级以及相数信息
     */
    public static final String LEVEL_RANK_URL = URL_ROOT + "userAction!levelAndRank.zk";
    /**
     * 动态页 - 排名信息
     */
    public static final String RANK_URL = URL_ROOT + "userAction!rank.zk";
    /**
     * 动态页 - 排行榜
     */
    public static final String SPORT_RANK_URL = URL_ROOT + "userAction!sportsRank2.zk";

    /**
     * Monthly variant beside SPORT_RANK_URL, which calls sportsRank2.
     */
    public static final String SPORT_RANK_MONTH_URL = URL_ROOT + "userAction!sportsRankOfMonth.zk";
    /**
     * 动态页 - 上传运动数据接口
     */
    public static final String UPLOAD_SPORT_URL = URL_ROOT + "userAction!uploadSportData.zk";
    /**
     * 动态页- 体重增添信息接口
     */
    public static final String WEIGHT_REPORT_URL = URL_ROOT + "userAction!weightReport.zk";

    /**
     * 动态页 - 运动数据获取接口
     */
    public static final String DAILY_SPORT_URL = URL_ROOT + "userAction!dailySportData.zk";

    /**
     * Lists topics, while GET_TOPIC_INFO below fetches one topic's details.
     */
    public static final String GET_TOPIC = URL_ROOT + "noteAction!listTopic.zk";

    public static final String GET_TOPIC_INFO = URL_ROOT + "noteAction!getTopic.zk";
    /**
     * 上传图片接口
     */
    public static final String UPLOAD_IMG = URL_ROOT+"file/FileCenter!uploadImage2.zk";

    /**
     * Builds on UPLOAD_IMG and already holds a '?', so further parameters must be joined with '&'.
     */
    public static final String UPLOAD_NOTE_IMG = UPLOAD_IMG + "?type=note";

    /***** 意见反馈接口**/
    public static final String FEEDBACK_URL = URL_ROOT + "feedbackAction!doFeedback.zk";

    /**
     * Fetches replies to feedback sent through FEEDBACK_URL.
     */
    public static final String GET_FEEDBACK_URL = URL_ROOT + "feedbackAction!getReply.zk";
    /**
     * 系统消息地址-获取最新消息事件
     */
    public static final String WELCOME_URL = URL_ROOT + "userAction!welcome.zk";
    /**
     * 获取排课
     */
    public static final String GET_SCHEDULER = URL_ROOT + "GymAction!getScheduler.zk";

    /**
     * Like for a schedule entry, paired with DIS_LIKE_SCHEDULER; both sit on GymAction with
     * GET_SCHEDULER.
     */
    public static final String LIKE_SCHEDULER = URL_ROOT + "GymAction!likeScheduler.zk";
    /**
     * 取消排课点赞
     */
    public static final String DIS_LIKE_SCHEDULER = URL_ROOT + "GymAction!dislikeScheduler.zk";
    /**
     * 上传位置接口
     */
    public static final String  UPLOAD_LOCATION=URL_ROOT+"userAction!updateLocation.zk";

    /***** 下载图片接口**/
    public static final String DOWNLOAD_IMG_S = URL_ROOT + "file/FileCenter!showImage2.zk?type=sml&name=";
    /**
     * The DOWNLOAD_IMG_* fields share one showImage2 path and differ only in the type parameter;
     * each ends with "name=", so the caller appends the image name as the last value.
     */
    public static final String DOWNLOAD_IMG_N = URL_ROOT + "file/FileCenter!showImage2.zk?type=nml&name=";
    public static final String DOWNLOAD_IMG_M = URL_ROOT + "file/FileCenter!showImage2.zk?type=mdm&name=";
    /**
     * Same showImage2 call with no type parameter, so only name is sent.
     */
    public static final String DOWNLOAD_IMG = URL_ROOT + "file/FileCenter!showImage2.zk?name=";
    /**
     * 教学视频地址
     */
    public static final String GET_VIDEO_URL = URL_ROOT + "VideoAction!list.zk";

    /***** 活动列表接口**/
    public static final String ACTIVITY_URL = URL_ROOT + "ActivityAction!list.zk";

    /***** 运动记录接口**/
    public static final String SPORT_REPORT_URL = URL_ROOT + "userAction!sportReport.zk";
    /**
     * sportsData sits beside sportReport; the two call different userAction methods.
     */
    public static final String SPORT_DATA = URL_ROOT + "userAction!sportsData.zk";
    /***** 健康档案接口**/
    public static final String USER_INFO_URL = URL_ROOT + "userAction!userInfo.zk";
    //动态页 - 运动数据接口
    public static final String USER_DATA = URL_ROOT + "userAction!userData.zk";
    // 动态页-用户月度数据接口
    public static final String USER_MONTHDATA = URL_ROOT + "userAction!userMonthlyData.zk";
    //动态页 - 历史数据接口
    public static final String GET_SPORT_HISTORY = URL_ROOT + "userAction!statisticalSportDataByDay.zk";

    //动态页 - 数据分析接口
    public static final String DATA_ANALYZE= URL_ROOT + "userAction!dataAnalyze.zk";
    //动态页 - 数据分析接口
    public static final String DATA_ANALYZE1= URL_ROOT + "userAction!dataAnalyze1.zk";
    //每日健康数据
    public static final String DATA_GET = URL_ROOT + "userAction!dailyHealthData.zk";
    //动态页 - 上传健康数据接口
    public static final String UPLOAD_HEALTH_RECORD = URL_ROOT + "userAction!uploadHealthData.zk";

    //动态页 - 上传健康数据接口
    public static final String UPLOAD_HEALTH_RECORD2 = URL_ROOT + "userAction!uploadHealthData2.zk";


    /**
     * 图片根地址
     */
    public static final String IMG_ROOT = URL_ROOT;
    /**
     * 注册协议等内容
     */
    public static final String DESCRIPTOR_LOAD_URL = URL_ROOT + "ProtocolAction.zk?";

    /**
     * 商城链接
     */
    public static final String BUY_URL = URL_ROOT + "shop/index_m.html?";
    /**
     * 我的订单
     */
    public static final String ORDER_URL = URL_ROOT + "shop/myorder_m.html?";

    /**
     * 常见问题
     */
    public static final String FAQ_URL = "http://www.fitness-service.example/help.html";

    /**
     * Fetches the latest launch image through AppBootImagesAction.
     */
    public static final String LAUNCHER_IAMGE_URL = URL_ROOT + "AppBootImagesAction!latestImage.zk";

    /**
     * Already carries a userType query parameter, so any extra parameter needs '&' rather than
     * '?'.
     */
    public static final String SERVICE_IAMGE_URL = URL_ROOT + "ServicerAction!ask.zk?userType=zk";

    /***********************************************  健身房相关  *****************************************************/
    //前台查询所有正常营业的健身房（距离|按地址）
    public static final String GET_GYM_LIST = URL_ROOT + "GymAction!list.zk";
    //根据健身房ID获取健身房信息
    public static final String GET_GYM_BY_ID = URL_ROOT + "GymAction!getGymInfo.zk";
    //健身房的卡列表
    public static final String GET_GYM_CARDS = URL_ROOT + "GymAction!listCards.zk";
    //我的健身房
    public static final String GET_GYM_MINE = URL_ROOT + "GymAction!myGyms.zk";
    //点赞
    public static final String LIKE_GYM = URL_ROOT + "GymAction!like.zk";
    //取消点赞
    public static final String DIS_LIKE_GYM = URL_ROOT + "GymAction!dislike.zk";
    //是否点赞
    public static final String IS_GYM_LIKED_URL = URL_ROOT + "GymAction!isLike.zk";
    //获取免费卡
    public static final String GET_FREE_CARD_BY_ID = URL_ROOT + "GymAction!getFreeCard.zk";

    //获得自己所有的会员卡（不按照健身房归类）
    public static final String GET_MY_ALL_CARDS = URL_ROOT + "GymAction!myAllCard.zk";
    //获得某健身房的自己名下（会员，次卡，储值卡）的卡款账户信息
    public static final String GET_MY_CARDS = URL_ROOT + "GymAction!myCard.zk";
    //用户通过某卡号查询到某健身房的消费信息（消费，购买，退款）
    public static final String GET_MY_CARD_RECORDS = URL_ROOT + "GymAction!cardRecord.zk";
    /**
     * Card details on GymAction, alongside the my-card and card-record endpoints above.
     */
    public static final String GEt_CARD_INFO = URL_ROOT + "GymAction!cardInfo.zk";

    //获取邀请码
    public static final String GET_INVITE_CODE = URL_ROOT + "userAction!getInviteCode.zk";
    /********************************************** 课程相关 *******************************************************/
    public static final String GET_COURSE_LIST=URL_ROOT+"CourseAction!listAll.zk";
    /**
     * The course endpoints all target CourseAction and differ only in method name.
     */
    public static final String GET_COURSE_MINE=URL_ROOT+"CourseAction!myCourses.zk";
    /**
     * Basic course info, while GET_COURSE_DETAIL on the next line calls getCourseDetail.
     */
    public static final String GET_COURSE_BY_ID=URL_ROOT+"CourseAction!getInfo.zk";
    public static final String GET_COURSE_DETAIL=URL_ROOT+"CourseAction!getCourseDetail.zk";
    /**
     * Questions are created, listed and deleted through these three, and their replies through the
     * following three.
     */
    public static final String NEW_COURSE_QUESTION =URL_ROOT+"CourseAction!newQuestion.zk";
    public static final String LIST_COURSE_QUESTION =URL_ROOT+"CourseAction!listQuestions.zk";
    public static final String DELETE_COURSE_QUESTION =URL_ROOT+"CourseAction!delQuestion.zk";
    /**
     * Adds a reply to a course question; listReplys and delReply below read and remove replies.
     */
    public static final String NEW_COURSE_QUESTION_REPLY =URL_ROOT+"CourseAction!newReply.zk";
    public static final String LIST_COURSE_QUESTION_REPLY =URL_ROOT+"CourseAction!listReplys.zk";
    public static final String DELETE_COURSE_QUESTION_REPLY=URL_ROOT+"CourseAction!delReply.zk";
    /**
     * Coach lookup for the user's courses through myCoach.
     */
    public static final String COURSE_COACH_URL=URL_ROOT+"CourseAction!myCoach.zk";
    // 课程预约
    public static final String COURSE_BUY_FREE_URL = URL_ROOT + "CourseAction!buyFree.zk";
    // 购买课程
    public static final String COURSE_BUY_URL = URL_ROOT + "CourseAction!buy.zk";
    // 课程内评价留言
    public static final String COURSE_COMMENT_URL = URL_ROOT + "CourseAction!listNotes.zk";
    // 课程内成员获取
    public static final String COURSE_MEMBER_URL = URL_ROOT + "CourseAction!groupMembers.zk";
    //查询用户是否是课程成员
    public static final String COURSE_ISATTEND_URL = URL_ROOT + "CourseAction!isAttend.zk";
    //获取天气
    public static final String WEATHER_URL = URL_ROOT + "loginAction!weather.zk";
    //获取服务器时间
    public static final String LOGIN_TIME = URL_ROOT + "loginAction!time.zk";

    /*************************************** 黑名单链接 ***************************************************/
    public static final String LOAD_BLACK = URL_ROOT + "BlackAction!get.zk";
    /**
     * Adds a user to the black list; REMOVE_BLACK reverses it and LOAD_BLACK reads the list.
     */
    public static final String ADD_BLACK = URL_ROOT + "BlackAction!add.zk";
    public static final String REMOVE_BLACK = URL_ROOT + "BlackAction!remove.zk";
    /**
     * Checks black-list state for a friend through BlackAction's isBlack method.
     */
    public static final String FRIEND_ISBLACK_URL = URL_ROOT + "BlackAction!isBlack.zk";
    /*************************************** 推荐页链接 ***************************************************/
    public static final String GET_TAG = URL_ROOT + "noteAction!listTag.zk";
    //app更新
    public static final String CHECK_VERSION = URL_ROOT + "versionAction.zk";

    /*************************************** 群组链接 ****************************************************/
    //加入群组
    public static final String GROUP_ADD_URL= URL_ROOT + "UserGroupAction!enter.zk";
    /**
     * Placed in the group section but served by CourseAction; it checks chat validity for a
     * course.
     */
    public static final String COURSE_CHAT_VALID_URL = URL_ROOT + "CourseAction!isValidChat.zk";
    //退出群组
    public static final String GROUP_QUIT_URL=URL_ROOT + "UserGroupAction!quit.zk";
    //在线统计统计信息
    public static final String NOW_ONLINE_COUNT_URL=URL_ROOT+"userAction!nowNumber.zk";
    //在线名单
    public static final String NOW_ONLINE_URL=URL_ROOT+"userAction!nowUsers.zk";
    /************************************** 订单页面接口  ****************************************************/
    //创建订单
    public static final String ADD_ORDER = URL_ROOT + "orderAction!add.zk";
    //获取体验券
    public static final String COUPON_LOAD_URL = URL_ROOT + "CouponAction!list.zk";
    //领取体验券
    public static final String COUPON_GET_URL = URL_ROOT + "CouponAction!get.zk";

    /**
     * A shop page rather than a '.zk' action; it ends with "code=", so the coupon code is appended
     * directly.
     */
    public static final String COUPON_SHARE_URL=URL_ROOT+"shop/coupon.html?code=";

    /************************************** 勋章荣誉页面接口  **************************************************/
    public static final String MEDAL_URL = URL_ROOT+"medal.html";
    /************************************** 薪火相传页面接口  ****************************************************/
    public static final String FETCH_NEWS_URL = URL_ROOT+"articleAction!pull2.zk";
    /***************************************** 健康馆  *****************************************************/
    public static final String COOKBOOK_URL=URL_ROOT+"HealthCookbookAction!list.zk";
    /*****************************************找回密码**********************************************/
    public static final String FIND_PWD = URL_ROOT +"loginAction!resetPwd.zk";
    /*****************************************举报**********************************************/
    public static final String REPORT_URL = URL_ROOT +"userAction!complaint.zk";

    /*****************************************支付宝异步通知**********************************************/
    public static final String ALIPAY_NOTIFY_URL = "http://www.fitness-service.example/fatburn/AliPayNotify.zk";

}
