/*
 * Holds one user notification and turns its JSON content string into a typed message body whose
 * class depends on the numeric type code. Static arrays and null-safe predicates sort the codes
 * into four groups: at, comment, praise-and-thank and system. getMessageContent dispatches on type
 * to one of the message* methods, and each of those parses content with JsonUtil and caches the
 * result in the shared payload field. setContent runs that dispatch at once, and getUserId reads
 * the payload when the stored user id is 0. The parse uses whatever type is set at that moment, so
 * setType should come before setContent. With type still 0 the eager parse does nothing, and with
 * another type it builds that type's class, so the right body is built only on a later
 * getMessageContent call.
 */
package com.talrizo.core.model.message;

import com.talrizo.core.model.BaseModel;
import com.talrizo.core.model.message.body.AtFeedMessage;
import com.talrizo.core.model.message.body.CommentFeedMessage;
import com.talrizo.core.model.message.body.CommentTopicMessage;
import com.talrizo.core.model.message.body.EliteFeedMessage;
import com.talrizo.core.model.message.body.EliteTopicMessage;
import com.talrizo.core.model.message.body.FeedTipsMessage;
import com.talrizo.core.model.message.body.FollowMessage;
import com.talrizo.core.model.message.body.MessageBody;
import com.talrizo.core.model.message.body.ReplyFeedCommentMessage;
import com.talrizo.core.model.message.body.ReplyGroupTopicCommentMessage;
import com.talrizo.core.model.message.body.ReplyInfoCommentMessage;
import com.talrizo.core.model.message.body.ReplyProgramCommentMessage;
import com.talrizo.core.model.message.body.SystemMessage;
import com.talrizo.core.model.message.body.ThankPraiseFeedMessage;
import com.talrizo.core.model.message.body.ThankPraiseTopicMessage;
import com.talrizo.core.model.message.body.TopicTipsMessage;
import com.talrizo.core.util.JsonUtil;

import org.codehaus.jackson.annotate.JsonIgnore;

public class Notice extends BaseModel {

	/**
	 * Codes 1 to 21 each map to exactly one body class in getMessageContent. Every code except
	 * TYPE_FOLLOW also falls into exactly one of the four groups below, so a follow notice matches
	 * none of the is* predicates.
	 */
	public static final int TYPE_REPLY_INFO_COMMENT = 1;
	public static final int TYPE_REPLY_PROGRAM_COMMENT = 2;
	public static final int TYPE_REPLY_FEED_COMMENT = 3;
	public static final int TYPE_PRAISE_FEED = 4;
	public static final int TYPE_THANK_PRAISE_FEED = 5;
	public static final int TYPE_FOLLOW = 6;
	public static final int TYPE_SYSTEM = 7;
	public static final int TYPE_COMMENT_TOPIC = 8;
	public static final int TYPE_REPLY_TOPIC_COMMENT = 9;
	public static final int TYPE_PRAISE_TOPIC = 10;
	public static final int TYPE_THANK_PRAISE_TOPIC = 11;
	public static final int TYPE_PRAISE_PROGRAM_COMMENT = 12;
	public static final int TYPE_PRAISE_INFO_COMMENT = 13;
	public static final int TYPE_PRAISE_FEED_COMMENT = 14;
	public static final int TYPE_PRAISE_TOPIC_COMMENT = 15;
	public static final int TYPE_AT_FEED = 16;
	public static final int TYPE_COMMENT_FEED = 17;
	public static final int TYPE_ELITE_FEED = 18;
	public static final int TYPE_ELITE_TOPIC = 19;
	public static final int TYPE_TOPIC_TIPS = 20;
	public static final int TYPE_FEED_TIPS = 21;

	private long id;
	/**
	 * Nullable; isBoon counts only the value 1, so null, 0 or 2 all read as not set.
	 */
	private Integer boon;
	/**
	 * isDeleted counts only the value 1 as deleted.
	 */
	private int deleted;
	/**
	 * 0 is treated as unset: getUserId then falls back to the parsed body's user id.
	 */
	private long userId;
	/**
	 * Selects which body class content is parsed into; see getMessageContent.
	 */
	private int type;
	private String alt;
	private String title;
	private String subTitle;
	/**
	 * Raw JSON text that every message* method parses; the shown code only ever sets it through
	 * setContent and never rebuilds it from payload.
	 */
	private String content;
	private long createTime;
	private boolean read;
	private boolean notification;

	// typed message parsed from the JSON in content, cached per type
	@JsonIgnore
	private MessageBody payload;

	/**
	 * Each group getter builds a fresh array on every call, so callers may change the result
	 * freely. The codes in each array are the same ones its matching is* predicate tests.
	 */
	public static int[] getTypeAt() {
		return new int[] { TYPE_AT_FEED };
	}

	public static int[] getTypeComment() {
		return new int[] { TYPE_COMMENT_TOPIC, TYPE_REPLY_FEED_COMMENT, TYPE_REPLY_INFO_COMMENT, TYPE_REPLY_PROGRAM_COMMENT, TYPE_REPLY_TOPIC_COMMENT, TYPE_COMMENT_FEED };
	}

	/**
	 * Besides the praise and thank codes, this group also holds both tips codes, 20 and 21.
	 */
	public static int[] getTypePraiseAndThank() {
		return new int[] { TYPE_PRAISE_FEED, TYPE_PRAISE_FEED_COMMENT, TYPE_PRAISE_INFO_COMMENT,
				TYPE_PRAISE_PROGRAM_COMMENT, TYPE_PRAISE_TOPIC, TYPE_PRAISE_TOPIC_COMMENT, TYPE_THANK_PRAISE_TOPIC, TYPE_THANK_PRAISE_FEED, TYPE_FEED_TIPS, TYPE_TOPIC_TIPS };
	}

	/**
	 * The two elite codes, 18 and 19, count as system notices here.
	 */
	public static int[] getTypeSystem() {
		return new int[] { TYPE_SYSTEM, TYPE_ELITE_TOPIC, TYPE_ELITE_FEED };
	}

	/**
	 * Null-safe: a null notice or a null boon gives false instead of throwing, and only boon 1
	 * gives true.
	 */
	public static boolean isBoon(Notice n) {
		return n != null && n.getBoon() != null && n.getBoon().intValue() == 1;
	}

	/**
	 * A null notice gives false; only deleted == 1 gives true.
	 */
	public static boolean isDeleted(Notice n) {
		return n != null && n.getDeleted() == 1;
	}

	/**
	 * Every is* predicate returns false for a null notice, so callers need no separate null check.
	 */
	public static boolean isTypeAt(Notice n) {
		return n != null && n.getType() == TYPE_AT_FEED;
	}

	public static boolean isTypeComment(Notice n) {
		return n != null && (n.getType() == TYPE_COMMENT_TOPIC || n.getType() == TYPE_REPLY_FEED_COMMENT || n.getType() == TYPE_REPLY_INFO_COMMENT || n.getType() == TYPE_REPLY_PROGRAM_COMMENT || n.getType() == TYPE_REPLY_TOPIC_COMMENT || n.getType() == TYPE_COMMENT_FEED);
	}

	public static boolean isTypePraiseAndThank(Notice n) {
		return n != null && (n.getType() == TYPE_PRAISE_FEED || n.getType() == TYPE_PRAISE_FEED_COMMENT || n.getType() == TYPE_PRAISE_INFO_COMMENT ||
				n.getType() == TYPE_PRAISE_PROGRAM_COMMENT || n.getType() == TYPE_PRAISE_TOPIC || n.getType() == TYPE_PRAISE_TOPIC_COMMENT || n.getType() == TYPE_THANK_PRAISE_TOPIC || n.getType() == TYPE_THANK_PRAISE_FEED || n.getType() == TYPE_FEED_TIPS || n.getType() == TYPE_TOPIC_TIPS);
	}

	public static boolean isTypeSystem(Notice n) {
		return n != null && (n.getType() == TYPE_SYSTEM || n.getType() == TYPE_ELITE_TOPIC || n.getType() == TYPE_ELITE_FEED);
	}

	public String getAlt() {
		return alt;
	}

	public Integer getBoon() {
		return boon;
	}

	public String getContent() {
		return content;
	}

	public long getCreateTime() {
		return createTime;
	}

	public int getDeleted() {
		return deleted;
	}

	public long getId() {
		return id;
	}

	@JsonIgnore
	public MessageBody getMessageContent() {
		// Each case parses content into the body class for its type and caches the result in
		// payload. Types with no case return whatever payload already holds, which may be null.
		switch (getType()) {
		case TYPE_AT_FEED:
			return messageAtFeed();
		case TYPE_COMMENT_FEED:
			return messageCommentFeed();
		case TYPE_COMMENT_TOPIC:
			return messageCommentGroupTopic();
		case TYPE_FEED_TIPS:
			return messageFeedTips();
		case TYPE_FOLLOW:
			return messageFollow();
		case TYPE_PRAISE_FEED:
			return messagePraiseFeed();
		case TYPE_PRAISE_FEED_COMMENT:
			return messagePraiseFeedComment();
		case TYPE_PRAISE_INFO_COMMENT:
			return messagePraiseInfoComment();
		case TYPE_PRAISE_PROGRAM_COMMENT:
			return messagePraiseProgramComment();
		case TYPE_PRAISE_TOPIC_COMMENT:
			return messagePraiseTopicComment();
		case TYPE_REPLY_FEED_COMMENT:
			return messageReplyFeedComment();
		case TYPE_REPLY_INFO_COMMENT:
			return messageReplyInfoComment();
		case TYPE_REPLY_PROGRAM_COMMENT:
			return messageReplyProgramComment();
		case TYPE_SYSTEM:
			return messageSystem();
		case TYPE_THANK_PRAISE_FEED:
			return messageThankPraiseFeed();
		case TYPE_TOPIC_TIPS:
			return messageTopicTips();
		case TYPE_ELITE_FEED:
			return messageEliteFeed();
		case TYPE_ELITE_TOPIC:
			return messageEliteTopic();
		case TYPE_PRAISE_TOPIC:
			return messagePraiseTopic();
		case TYPE_REPLY_TOPIC_COMMENT:
			return messageReplyGroupTopicComment();
		case TYPE_THANK_PRAISE_TOPIC:
			return messageThankPraiseTopic();
		// Example: a notice whose type was never set (0) returns payload. That stays null unless a
		// message* method was called directly, because those public methods parse whatever the
		// type is.
		default:
			return payload;
		}
	}

	public String getSubTitle() {
		return subTitle;
	}

	public String getTitle() {
		return title;
	}

	public int getType() {
		return type;
	}

	/**
	 * When the stored id is 0 and a body has already been parsed, this returns the body's user id
	 * instead. For example, userId 0 with a body whose getUserId gives 42 returns 42, while userId
	 * 7 returns 7. It does not parse on its own, so while payload is still null it returns 0.
	 */
	public long getUserId() {
		if (userId == 0)
			if (payload != null)
				return payload.getUserId();
		return userId;
	}

	public boolean isNotification() {
		return notification;
	}

	public boolean isRead() {
		return read;
	}

	@JsonIgnore
	public AtFeedMessage messageAtFeed() {
		// Content is parsed only when payload is not already an AtFeedMessage, so repeated calls
		// return the same cached object, while a call for another body class replaces payload.
		// Every message* method below follows this pattern with its own class.
		if (!(payload instanceof AtFeedMessage)) {
			payload = JsonUtil.fromJson(content, AtFeedMessage.class);
		}
		// The cast holds because payload either passed the check above or was just assigned a
		// parse into this class. If that parse returned null, null comes back and the next call
		// parses again.
		return (AtFeedMessage) payload;
	}

	@JsonIgnore
	public CommentFeedMessage messageCommentFeed() {
		if (!(payload instanceof CommentFeedMessage)) {
			payload = JsonUtil.fromJson(content, CommentFeedMessage.class);
		}
		return (CommentFeedMessage) payload;
	}

	@JsonIgnore
	public CommentTopicMessage messageCommentGroupTopic() {
		if (!(payload instanceof CommentTopicMessage)) {
			payload = JsonUtil.fromJson(content, CommentTopicMessage.class);
		}
		return (CommentTopicMessage) payload;
	}

	@JsonIgnore
	public EliteFeedMessage messageEliteFeed() {
		if (!(payload instanceof EliteFeedMessage)) {
			payload = JsonUtil.fromJson(content, EliteFeedMessage.class);
		}
		return (EliteFeedMessage) payload;
	}

	@JsonIgnore
	public EliteTopicMessage messageEliteTopic() {
		if (!(payload instanceof EliteTopicMessage)) {
			payload = JsonUtil.fromJson(content, EliteTopicMessage.class);
		}
		return (EliteTopicMessage) payload;
	}

	@JsonIgnore
	public FeedTipsMessage messageFeedTips() {
		if (!(payload instanceof FeedTipsMessage)) {
			payload = JsonUtil.fromJson(content, FeedTipsMessage.class);
		}
		return (FeedTipsMessage) payload;
	}

	@JsonIgnore
	public FollowMessage messageFollow() {
		if (!(payload instanceof FollowMessage)) {
			payload = JsonUtil.fromJson(content, FollowMessage.class);
		}
		return (FollowMessage) payload;
	}

	@JsonIgnore
	public com.talrizo.core.model.message.body.PraiseFeedMessage messagePraiseFeed() {
		if (!(payload instanceof com.talrizo.core.model.message.body.PraiseFeedMessage)) {
			payload = JsonUtil.fromJson(content, com.talrizo.core.model.message.body.PraiseFeedMessage.class);
		}
		return (com.talrizo.core.model.message.body.PraiseFeedMessage) payload;
	}

	@JsonIgnore
	public com.talrizo.core.model.message.body.PraiseFeedCommentMessage messagePraiseFeedComment() {
		if (!(payload instanceof com.talrizo.core.model.message.body.PraiseFeedCommentMessage)) {
			payload = JsonUtil.fromJson(content, com.talrizo.core.model.message.body.PraiseFeedCommentMessage.class);
		}
		return (com.talrizo.core.model.message.body.PraiseFeedCommentMessage) payload;
	}

	@JsonIgnore
	public com.talrizo.core.model.message.body.PraiseInfoCommentMessage messagePraiseInfoComment() {
		if (!(payload instanceof com.talrizo.core.model.message.body.PraiseInfoCommentMessage)) {
			payload = JsonUtil.fromJson(content, com.talrizo.core.model.message.body.PraiseInfoCommentMessage.class);
		}
		return (com.talrizo.core.model.message.body.PraiseInfoCommentMessage) payload;
	}

	@JsonIgnore
	public com.talrizo.core.model.message.body.PraiseProgramCommentMessage messagePraiseProgramComment() {
		if (!(payload instanceof com.talrizo.core.model.message.body.PraiseProgramCommentMessage)) {
			payload = JsonUtil.fromJson(content, com.talrizo.core.model.message.body.PraiseProgramCommentMessage.class);
		}
		return (com.talrizo.core.model.message.body.PraiseProgramCommentMessage) payload;
	}

	@JsonIgnore
	public com.talrizo.core.model.message.body.PraiseTopicMessage messagePraiseTopic() {
		if (!(payload instanceof com.talrizo.core.model.message.body.PraiseTopicMessage)) {
			payload = JsonUtil.fromJson(content, com.talrizo.core.model.message.body.PraiseTopicMessage.class);
		}
		return (com.talrizo.core.model.message.body.PraiseTopicMessage) payload;
	}

	@JsonIgnore
	public com.talrizo.core.model.message.body.PraiseTopicCommentMessage messagePraiseTopicComment() {
		if (!(payload instanceof com.talrizo.core.model.message.body.PraiseTopicCommentMessage)) {
			payload = JsonUtil.fromJson(content, com.talrizo.core.model.message.body.PraiseTopicCommentMessage.class);
		}
		return (com.talrizo.core.model.message.body.PraiseTopicCommentMessage) payload;
	}

	@JsonIgnore
	public ReplyFeedCommentMessage messageReplyFeedComment() {
		if (!(payload instanceof ReplyFeedCommentMessage)) {
			payload = JsonUtil.fromJson(content, ReplyFeedCommentMessage.class);
		}
		return (ReplyFeedCommentMessage) payload;
	}

	@JsonIgnore
	public ReplyGroupTopicCommentMessage messageReplyGroupTopicComment() {
		if (!(payload instanceof ReplyGroupTopicCommentMessage)) {
			payload = JsonUtil.fromJson(content, ReplyGroupTopicCommentMessage.class);
		}
		return (ReplyGroupTopicCommentMessage) payload;
	}

	@JsonIgnore
	public ReplyInfoCommentMessage messageReplyInfoComment() {
		if (!(payload instanceof ReplyInfoCommentMessage)) {
			payload = JsonUtil.fromJson(content, ReplyInfoCommentMessage.class);
		}
		return (ReplyInfoCommentMessage) payload;
	}

	@JsonIgnore
	public ReplyProgramCommentMessage messageReplyProgramComment() {
		if (!(payload instanceof ReplyProgramCommentMessage)) {
			payload = JsonUtil.fromJson(content, ReplyProgramCommentMessage.class);
		}
		return (ReplyProgramCommentMessage) payload;
	}

	@JsonIgnore
	public SystemMessage messageSystem() {
		if (!(payload instanceof SystemMessage)) {
			payload = JsonUtil.fromJson(content, SystemMessage.class);
		}
		return (SystemMessage) payload;
	}

	@JsonIgnore
	public ThankPraiseFeedMessage messageThankPraiseFeed() {
		if (!(payload instanceof ThankPraiseFeedMessage)) {
			payload = JsonUtil.fromJson(content, ThankPraiseFeedMessage.class);
		}
		return (ThankPraiseFeedMessage) payload;
	}

	@JsonIgnore
	public ThankPraiseTopicMessage messageThankPraiseTopic() {
		if (!(payload instanceof ThankPraiseTopicMessage)) {
			payload = JsonUtil.fromJson(content, ThankPraiseTopicMessage.class);
		}
		return (ThankPraiseTopicMessage) payload;
	}

	@JsonIgnore
	public TopicTipsMessage messageTopicTips() {
		if (!(payload instanceof TopicTipsMessage)) {
			payload = JsonUtil.fromJson(content, TopicTipsMessage.class);
		}
		return (TopicTipsMessage) payload;
	}

	public void setAlt(String alt) {
		this.alt = alt;
	}

	public void setBoon(Integer boon) {
		this.boon = boon;
	}

	/**
	 * Order matters: the parse below uses the current type, so set the type first. If the parse
	 * throws, payload keeps its previous object rather than being cleared, while the new content
	 * string is stored either way.
	 */
	public void setContent(String content) {
		this.content = content;
		// parse the typed message right away; unparsable content is ignored
		try {
			this.getMessageContent();
		} catch (Exception ex) {
		}
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public void setDeleted(int deleted) {
		this.deleted = deleted;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setNotification(boolean notification) {
		this.notification = notification;
	}

	public void setRead(boolean read) {
		this.read = read;
	}

	public void setSubTitle(String subTitle) {
		this.subTitle = subTitle;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Changing the type does not re-parse content. The body for the new type is built on the next
	 * getMessageContent or setContent call, and a different class then replaces payload.
	 */
	public void setType(int type) {
		this.type = type;
	}

	/**
	 * Passing 0 turns the payload fallback in getUserId back on.
	 */
	public void setUserId(long userId) {
		this.userId = userId;
	}

}
