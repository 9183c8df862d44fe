/*
 * Describes a purchasable product with a base price, an optional time-limited price and what
 * buying it grants in member or tp days and months. The static helpers decide the price: isLimit
 * checks that the product has the limit type, a limit price, and that now lies inside its
 * start–end window, and getPriceFixed uses that answer to choose between the limit price and the
 * regular price. isRecommend checks only the type code. The category constants are known values
 * for categoryId.
 */
package com.talrizo.core.model;

import java.math.BigDecimal;

public class ProductItem extends BaseModel {
	
	/**
	 * Values for limitType: only LIMIT_TYPE_LIMIT enables the limit price, LIMIT_TYPE_RECOMMEND
	 * only makes isRecommend true, and any other value, including the default 0, means neither.
	 */
	public static final int LIMIT_TYPE_RECOMMEND = 1;
	public static final int LIMIT_TYPE_LIMIT = 2;
	
	/**
	 * Known categoryId values, several tied to a sales channel as the trailing notes say; they are
	 * boxed Longs, while categoryId itself is a primitive long.
	 */
	public static Long CATEGORY_ID_MEMBER  = 1l;
	public static Long CATEGORY_ID_PROGRAM = 2l;
	public static Long CATEGORY_ID_TV_MEMBER = 3l;//TV的会员购买分类id
	public static Long CATEGORY_ID_MI_TV_MEMBER = 4l;//小米TV的会员购买分类id
	public static Long CATEGORY_ID_QIANXUN_TV_MEMBER = 5l;//千寻的会员购买分类id
	public static Long CATEGORY_ID_TPS=10l;
	public static Long CATEGORY_ID_JSDX_TV_MEMBER=12l;
	public static Long CATEGORY_ID_HAIXIN_TV_MEMBER=13l;//海信TV的会员购买分类id
	public static Long CATEGORY_ID_DOUBLE_11_TV_MEMBER=14l;//双11活动版TV的会员购买分类id
	public static Long CATEGORY_ID_AMAZON_MEMBER=15l;//亚马逊渠道的会员购买分类id
	public static Long CATEGORY_ID_JFTV_MEMBER=50l;

	private long id;
	
	private String name;
	
	private BigDecimal price;
	
	private BigDecimal limitPrice;
	
	private int limitType;
	
	/**
	 * Window bounds in epoch milliseconds, compared in isLimit with System.currentTimeMillis; 0
	 * leaves that side of the window open.
	 */
	private long limitCouponStart;
	
	private long limitCouponEnd;
	
	private long categoryId;
	
	private Integer stock;
	
	private Integer sold;
	
	private String promotionDesc;
	
	private String giveaway;
	
	private String extra;
	
	private Integer programId;
	
	private Integer tpId;
	
	private int addMemberTimeDay;
	
	private int addMemberTimeMonth;
	
	private Integer addMemberTimeMonth4Cal;
	
	private int addTpTimeDay;
	
	private int addTpTimeMonth;
	
	private int status;
	
	/**
     * 苹果商品Id
     */
    private String appleProductId;

	private String amazonProductId;
	/**
	 * 千寻商品id
	 */
	private String qianXunProductId;

	private String letvPayImg;

	/**
	 * 取最终金额
	 */
	public static final BigDecimal getPriceFixed(ProductItem temp) {
		// temp must not be null: isLimit returns false for null and the price is then read from
		// temp directly. Example: price 30, limitPrice 20, limitType 2 and an open window gives
		// 20; the same item after limitCouponEnd gives 30.
		return isLimit(temp) ? temp.getLimitPrice() : temp.getPrice();
	}

	/**
	 * 判断某个商品是否为限时商品
	 */
	public static final boolean isLimit(ProductItem temp) {
		// Without a limit price there is nothing to switch to, so the item is not treated as
		// limited even when its type says so.
		if (temp == null
				|| temp.getLimitType() != LIMIT_TYPE_LIMIT
				|| temp.getLimitPrice() == null) {
			return false;
		}
		long now = System.currentTimeMillis();
		// Start not reached yet: start 5000 with now 4000 returns false; a start of 0 skips this
		// check.
		if (temp.getLimitCouponStart() != 0
				&& temp.getLimitCouponStart() > now) {
			return false;
		}

		// End already passed; an end of 0 means no end. Both checks are strict, so now equal to
		// start or end still counts as limited.
		if (temp.getLimitCouponEnd() != 0
				&& temp.getLimitCouponEnd() < now) {
			return false;
		}

		return true;
	}


	public static final boolean isRecommend(ProductItem temp) {
		// Null-safe; the price and the window play no part here.
		return temp != null && temp.getLimitType() == LIMIT_TYPE_RECOMMEND;
	}
	
	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public BigDecimal getPrice() {
		return price;
	}

	public void setPrice(BigDecimal price) {
		this.price = price;
	}

	public BigDecimal getLimitPrice() {
		return limitPrice;
	}

	public void setLimitPrice(BigDecimal limitPrice) {
		this.limitPrice = limitPrice;
	}

	public int getLimitType() {
		return limitType;
	}

	public void setLimitType(int limitType) {
		this.limitType = limitType;
	}

	public long getLimitCouponStart() {
		return limitCouponStart;
	}

	public void setLimitCouponStart(long limitCouponStart) {
		this.limitCouponStart = limitCouponStart;
	}

	public long getLimitCouponEnd() {
		return limitCouponEnd;
	}

	public void setLimitCouponEnd(long limitCouponEnd) {
		this.limitCouponEnd = limitCouponEnd;
	}

	public long getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(long categoryId) {
		this.categoryId = categoryId;
	}

	public Integer getStock() {
		return stock;
	}

	public void setStock(Integer stock) {
		this.stock = stock;
	}

	public Integer getSold() {
		return sold;
	}

	public void setSold(Integer sold) {
		this.sold = sold;
	}

	public String getPromotionDesc() {
		return promotionDesc;
	}

	public void setPromotionDesc(String promotionDesc) {
		this.promotionDesc = promotionDesc;
	}

	public String getGiveaway() {
		return giveaway;
	}

	public void setGiveaway(String giveaway) {
		this.giveaway = giveaway;
	}

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public Integer getProgramId() {
		return programId;
	}

	public void setProgramId(Integer programId) {
		this.programId = programId;
	}

	public Integer getTpId() {
		return tpId;
	}

	public void setTpId(Integer tpId) {
		this.tpId = tpId;
	}

	public int getAddMemberTimeDay() {
		return addMemberTimeDay;
	}

	public void setAddMemberTimeDay(int addMemberTimeDay) {
		this.addMemberTimeDay = addMemberTimeDay;
	}

	public int getAddMemberTimeMonth() {
		return addMemberTimeMonth;
	}

	public void setAddMemberTimeMonth(int addMemberTimeMonth) {
		this.addMemberTimeMonth = addMemberTimeMonth;
	}

	public int getAddTpTimeDay() {
		return addTpTimeDay;
	}

	public void setAddTpTimeDay(int addTpTimeDay) {
		this.addTpTimeDay = addTpTimeDay;
	}

	public int getAddTpTimeMonth() {
		return addTpTimeMonth;
	}

	public void setAddTpTimeMonth(int addTpTimeMonth) {
		this.addTpTimeMonth = addTpTimeMonth;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getAppleProductId() {
		return appleProductId;
	}

	public void setAppleProductId(String appleProductId){this.appleProductId=appleProductId;}

	public String getAmazonProductId(){return amazonProductId;}

	public void setAmazonProductId(String amazonProductId){this.amazonProductId=amazonProductId;}
	public String getQianXunProductId() {
		return qianXunProductId;
	}
	public void setQianXunProductId(String qianXunProductId){
		this.qianXunProductId = qianXunProductId;
	}
	public String getLetvPayImg() {
		return letvPayImg;
	}
	public void setLetvPayImg(String letvPayImg) {
		this.letvPayImg = letvPayImg;
	}

	public Integer getAddMemberTimeMonth4Cal() {
		return addMemberTimeMonth4Cal;
	}

	public void setAddMemberTimeMonth4Cal(Integer addMemberTimeMonth4Cal) {
		this.addMemberTimeMonth4Cal = addMemberTimeMonth4Cal;
	}
}
