/*
 * User profile bean holding account identities, body data and training preferences, plus static
 * helpers that take a User and derive flags and numbers from it. The binding checks test whether
 * an account id field is non-blank. The BMI and birth helpers parse the string fields height,
 * weight and birth, and getProfileIntegrity counts the filled profile fields. getUsername
 * substitutes a generated name, built from FAKE_NAME_PREFIX and the id, when the stored name is
 * blank; hasUserName and getRealUserName use that prefix to tell generated names from real ones.
 */
package com.talrizo.core.model;

import android.text.TextUtils;
import android.text.format.DateFormat;

import com.talrizo.core.app.annotation.DbProperties;
import com.talrizo.core.util.AppUtil;
import com.talrizo.core.util.PinyinUtil;
import com.talrizo.core.util.UiUtil;

import java.text.SimpleDateFormat;

public class User extends BaseModel {
	public static final int USER_INDENTIFIER_COACH = 1;
	public static final int USER_INDENTIFIER_OLD_FRIEND = 1;

	public static final String TRAIN_GOALS_FAT_LOOS = "减脂";
	public static final String TRAIN_GOALS_MUSCLE_BUILDER = "增肌";
	public static final String TRAIN_GOALS_BODY_FORM = "塑形";

	/**
	 * The current goal choices; the two goal constants declared after this array are not included
	 * in it.
	 */
	public static final String[] TRAIN_GOALS = new String[]{TRAIN_GOALS_FAT_LOOS, TRAIN_GOALS_MUSCLE_BUILDER, TRAIN_GOALS_BODY_FORM};
	public static final String TRAIN_GOALS_FAT_LOOS_OLD = "减肥";
	public static final String TRAIN_GOALS_YOGA = "瑜伽";

	/**
	 * Option labels for trainBase and trainFrequency; nothing in this class checks the stored
	 * strings against these arrays.
	 */
	public final static String[] TRAIN_BASE = new String[]{"小白，从未训练", "初学者", "进级者", "运动达人"};

	public final static String[] TRAIN_FREQUENCY = new String[]{"很少锻炼", "每周1-2次", "每周3-4次", "每周5-7次", "非常活跃和高强度"};

	public final static int GENDER_MALE = 1;
	public final static int GENDER_FEMALE = 2;

	private String avatar;

	private String mobile;

	private String password;

	private String email;

	private String qqId;

	private String qqName;

	private String sinaId;

	private String sinaName;

	private String wxId;

	private String wxName;

	/**
	 * Compared against GENDER_MALE and GENDER_FEMALE; any other value, including the default 0,
	 * counts as neither.
	 */
	private int gender;

	/**
	 * Height and weight are stored as strings and parsed on demand; calculateBmi divides the
	 * height by 100, so it reads it as centimetres.
	 */
	private String height;

	private String weight;

	private String trainGoal;

	private String trainBase;

	private String trainFrequency;

	private String sign;

	private String adcode;

	private String birth;

	/**
	 * Nullable flags; the isCoach, isOldFriend and isFirstLogin helpers treat only the value 1 as
	 * true and null as false.
	 */
	private Integer firstTimeLogin;

	private Integer oldFriend;

	private Integer coach;

	private int status;

	private String wxUnionId;

	private String encryptedUserId;

	private String token;

	public String getAdcode() {
		return this.adcode;
	}

	public String getAvatar() {
		return this.avatar;
	}

	public String getBirth() {
		return this.birth;
	}

	public Integer getCoach() {
		return this.coach;
	}


	public String getEmail() {
		return this.email;
	}

	public Integer getFirstTimeLogin() {
		return this.firstTimeLogin;
	}

	public int getGender() {
		return this.gender;
	}

	public String getHeight() {
		return this.height;
	}

	public long getId() {
		return this.id;
	}

	public String getMobile() {
		return this.mobile;
	}

	public Integer getOldFriend() {
		return this.oldFriend;
	}

	public String getPassword() {
		return this.password;
	}

	public String getQqId() {
		return this.qqId;
	}

	public String getQqName() {
		return this.qqName;
	}

	public String getSign() {
		return this.sign;
	}

	public String getSinaId() {
		return this.sinaId;
	}

	public String getSinaName() {
		return this.sinaName;
	}

	public int getStatus() {
		return this.status;
	}

	public String getTrainBase() {
		return this.trainBase;
	}

	public String getTrainFrequency() {
		return this.trainFrequency;
	}

	public String getTrainGoal() {
		return this.trainGoal;
	}

	public String getUsername() {
		// A name counts as blank if it is null, trims to empty, or contains only ASCII spaces and
		// ideographic spaces. Such a name is replaced by the prefix plus the value AppUtil.mixLong
		// returns for the id.
		if (username == null || username.trim().length() == 0 || username.replace("　", "").replace(" ", "").length() == 0) {
			return FAKE_NAME_PREFIX + AppUtil.mixLong(id);
		}
		return username;
	}

	public String getWeight() {
		return this.weight;
	}

	public String getWxId() {
		return this.wxId;
	}

	public String getWxName() {
		return this.wxName;
	}

	public void setAdcode(String adcode) {
		this.adcode = adcode;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setBirth(String birth) {
		this.birth = birth;
	}

	public void setCoach(Integer coach) {
		this.coach = coach;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setFirstTimeLogin(Integer firstTimeLogin) {
		this.firstTimeLogin = firstTimeLogin;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setOldFriend(Integer oldFriend) {
		this.oldFriend = oldFriend;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setQqId(String qqId) {
		this.qqId = qqId;
	}

	public void setQqName(String qqName) {
		this.qqName = qqName;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public void setSinaId(String sinaId) {
		this.sinaId = sinaId;
	}

	public void setSinaName(String sinaName) {
		this.sinaName = sinaName;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setTrainBase(String trainBase) {
		this.trainBase = trainBase;
	}

	public void setTrainFrequency(String trainFrequency) {
		this.trainFrequency = trainFrequency;
	}

	public void setTrainGoal(String trainGoal) {
		this.trainGoal = trainGoal;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}

	public void setWxId(String wxId) {
		this.wxId = wxId;
	}

	public void setWxName(String wxName) {
		this.wxName = wxName;
	}

	public String getWxUnionId() {
		return this.wxUnionId;
	}

	public void setWxUnionId(String wxUnionId) {
		this.wxUnionId = wxUnionId;
	}

	public String getEncryptedUserId() {
		return this.encryptedUserId;
	}

	public void setEncryptedUserId(String encryptedUserId) {
		this.encryptedUserId = encryptedUserId;
	}

	/**
	 * Height is divided by 100, so a height of 175 and a weight of 70 give 70 / (1.75 * 1.75) ≈
	 * 22.86. Missing, unparsable or non-positive values leave w or h at 0, and the result is then
	 * 0. A null user also ends at 0, because the exception from the getter call is swallowed.
	 */
	public static final float calculateBmi(User user) {
		float w = 0;
		float h = 0;
		try {
			w = Float.parseFloat(user.getWeight());
			h = Float.parseFloat(user.getHeight()) / 100;
		} catch (Exception e) {
		}
		if (user != null && w > 0 && h > 0) {
			return w / (h * h);
		}

		return 0;
	}

	/**
	 * Each test is a strict less-than, so a boundary value falls into the higher level: 18.5 gives
	 * 2, 24 gives 3 and 28 gives 4.
	 */
	public static final int getBmiLevel(float bmi) {
		// 偏瘦：BMI＜18.5
		// 正常：18.5＜BMI＜24
		// 超重：24＜BMI＜28
		// 肥胖：28＜BMI
		if (bmi < 18.5) {
			return 1;
		} else if (bmi < 24) {
			return 2;
		} else if (bmi < 28) {
			return 3;
		} else {
			return 4;
		}
	}


	/**
	 * Parses birth as yyyy-MM-dd in the default time zone and returns epoch milliseconds, or -1
	 * when birth is blank or fails to parse.
	 */
	public static final long getBirthDay(User user) {
		if (user.birth != null && user.birth.trim().length() > 0) {
			try {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				return sdf.parse(user.birth).getTime();
			} catch (Exception e) {

			}
		}
		return -1;
	}

	/**
	 * The reverse of getBirthDay: formats epoch milliseconds as yyyy-MM-dd through Android's
	 * DateFormat, and setBirthDay stores the resulting string in birth.
	 */
	public static final String formatBirthDay(long birth) {
		return DateFormat.format("yyyy-MM-dd", birth).toString();
	}

	public static final void setBirthDay(User user, long birth) {
		user.setBirth(formatBirthDay(birth));
	}

	/**
	 * Unlike calculateBmi, these two log the parse failure through UiUtil before returning 0; a
	 * null field also ends in that branch.
	 */
	public static final float getHeight(User user) {
		try {
			return Float.parseFloat(user.getHeight());
		} catch (Exception e) {
			UiUtil.logError("height", e);
			return 0;
		}
	}

	public static final float getWeight(User user) {
		try {
			return Float.parseFloat(user.getWeight());
		} catch (Exception e) {
			UiUtil.logError("weight", e);
			return 0;
		}
	}

	/**
	 * Comparing the Integer to 1 unboxes it, so the null check has to come first.
	 */
	public static final boolean isCoach(User user) {
		return user != null && user.getCoach() != null && user.getCoach() == 1;
	}

	public static final boolean isOldFriend(User user) {
		return user != null && user.getOldFriend() != null && user.getOldFriend() == 1;
	}

	public static final boolean isFirstLogin(User user) {
		return user != null && user.getFirstTimeLogin() != null && user.getFirstTimeLogin() == 1;
	}

	/**
	 * Any gender value other than 1 or 2 makes both isMale and isFemale return false.
	 */
	public static final boolean isFemale(User user) {
		return user != null && user.getGender() == GENDER_FEMALE;
	}

	public static final boolean isMale(User user) {
		return user != null && user.getGender() == GENDER_MALE;
	}

	/**
	 * An exact match on mobile returns true first. Otherwise the raw username field, not
	 * getUsername, is matched by PinyinUtil. A user with neither field set returns false.
	 */
	public static final boolean isMatchKeywords(User user, String keywords) {
		if (user != null) {
			String mobile = user.mobile;
			if (mobile != null && mobile.length() > 0 && mobile.equals(keywords)) {
				return true;
			}
			String username = user.username;
			if (username != null && username.length() > 0) {
				return PinyinUtil.matchKeywords(keywords, username);
			}
		}
		return false;
	}

	public static final boolean isWeixinBind(User user) {
		return user != null && user.getWxId() != null && user.getWxId().trim().length() > 0;
	}

	/**
	 * True when a Weixin id is present but the union id is blank or equal to the open id.
	 */
	public static final boolean isWeixinBindError(User user) {
		return isWeixinBind(user)
				&& (user.getWxUnionId()==null
				|| user.getWxUnionId().trim().length()==0
				|| user.getWxUnionId().equals(user.getWxOpenId()));
	}

	public static final boolean isWeiboBind(User user) {
		return user != null && user.getSinaId() != null && user.getSinaId().trim().length() > 0;
	}

	public static final boolean isQQBind(User user) {
		return user.getQqId() != null && user.getQqId().trim().length() > 0;
	}

	public static final boolean isMobileBind(User user) {
		return user != null && user.getMobile() != null && user.getMobile().trim().length() > 0;
	}

	public static final boolean isEmailBind(User user) {
		return user != null && user.getEmail() != null && user.getEmail().trim().length() > 0;
	}

	/**
	 * Reads the raw field, so a fallback name from getUsername never counts, and a stored name
	 * that starts with the prefix is treated as not set.
	 */
	public static final boolean hasUserName(User user) {
		return user.username != null && user.username.trim().length() > 0 && !user.username.startsWith(FAKE_NAME_PREFIX);
	}

	/**
	 * Returns the stored name, or an empty string when the name is null or starts with the
	 * fallback prefix; a blank stored name is returned unchanged.
	 */
	public static final String getRealUserName(User user) {
		return user.username != null && !user.username.startsWith(FAKE_NAME_PREFIX) ? user.username : "";
	}

	/**
	 * Counts linked login methods among mobile, email, Weibo, Weixin and QQ, and returns true only
	 * for two or more. For example, mobile plus QQ gives true, while mobile alone gives false.
	 */
	public static final boolean enableUnbind(User user) {
		int c = 0;
		if (isMobileBind(user)) {
			c++;
		}
		if (isEmailBind(user)) {
			c++;
		}
		if (isWeiboBind(user)) {
			c++;
		}
		if (isWeixinBind(user)) {
			c++;
		}
		if (isQQBind(user)) {
			c++;
		}

		return c > 1;
	}

	/**
	 * Checks 11 fields. Integer division truncates, so 8 filled fields give 8 * 100 / 11 = 72. The
	 * username check goes through getUsername(), so the fallback name counts as filled.
	 */
	public static final int getProfileIntegrity(User user) {
		int count = 0;
		int total = 11;

		if (!TextUtils.isEmpty(user.getUsername())) {
			count++;
		}

		if (!TextUtils.isEmpty(user.getAvatar())) {
			count++;
		}

		if (!TextUtils.isEmpty(user.getBirth())) {
			count++;
		}

		if (!TextUtils.isEmpty(user.getAdcode())) {
			count++;
		}

		if (!TextUtils.isEmpty(user.getSign())) {
			count++;
		}

		if (!TextUtils.isEmpty(user.getHeight())) {
			count++;
		}

		if (!TextUtils.isEmpty(user.getWeight())) {
			count++;
		}

		if (!TextUtils.isEmpty(user.getTrainGoal())) {
			count++;
		}

		if (!TextUtils.isEmpty(user.getTrainBase())) {
			count++;
		}

		if (!TextUtils.isEmpty(user.getTrainFrequency())) {
			count++;
		}

		if (user.getGender() == GENDER_FEMALE || user.getGender() == GENDER_MALE) {
			count++;
		}

		// percentage of the profile fields that are filled
		return count * 100 / total;
	}


	/**
	 * Request key strings paired with the profile fields; REQUEST_KEY_ADCODE differs from its
	 * field name, and age has no field in this class.
	 */
	public static final String REQUEST_KEY_USER_NAME = "username";
	public static final String REQUEST_KEY_AVATAR = "avatar";
	public static final String REQUEST_KEY_GENDER = "gender";
	public static final String REQUEST_KEY_BIRTH = "birth";
	public static final String REQUEST_KEY_AGE = "age";
	public static final String REQUEST_KEY_HEIGHT = "height";
	public static final String REQUEST_KEY_WEIGHT = "weight";
	public static final String REQUEST_KEY_TRAIN_GOAL = "train_goal";
	public static final String REQUEST_KEY_TRAIN_BASE = "train_base";
	public static final String REQUEST_KEY_TRAIN_FREQUENCY = "train_frequency";
	public static final String REQUEST_KEY_SIGN = "sign";
	public static final String REQUEST_KEY_ADCODE = "s_adcode";

	public String getWxOpenId() {
		return wxOpenId;
	}

	public void setWxOpenId(String wxOpenId) {
		this.wxOpenId = wxOpenId;
	}

	private String wxOpenId;

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	/**
	 * Only an admin value of 1 counts; any other number, or a null user, gives false.
	 */
	public static final boolean isAdmin(User user) {
		return user != null && user.admin == 1;
	}

	private boolean fake;

	public boolean isFake(){
		return fake;
	}

	public void setFake(boolean fake){
		this.fake = fake;
	}

	private int admin;

	public int getAdmin() {
		return admin;
	}

	public void setAdmin(int admin) {
		this.admin = admin;
	}

	/**
	 * Storage annotations: id maps to the column _id, and username is marked needIndex.
	 */
	@DbProperties(columnName = "_id")
	private long id;

	@DbProperties(needIndex = true)
	private String username;

	private long createTime;

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}


	/**
	 * Prefix that marks generated names; getUsername adds it, and hasUserName and getRealUserName
	 * rely on it to reject such names.
	 */
	private static final String FAKE_NAME_PREFIX = "用户_";

}
