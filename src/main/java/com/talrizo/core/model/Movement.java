/*
 * Describes a training movement with its timing, data size, body parts, equipment and structured
 * content, plus static helpers over lists of movements. Some setters derive extra state: setPart
 * splits a comma list into parts and partOrig, and setContent parses JSON into contentItems. These
 * derived lists are JsonIgnored, so only the raw strings are serialized. getCostTime and getType
 * substitute defaults for unset or out-of-range values.
 */
package com.talrizo.core.model;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import com.talrizo.core.util.JsonUtil;
import org.codehaus.jackson.annotate.JsonIgnore;

	public class Movement extends BaseModel {
		
		/**
		 * getType maps any value outside 1..3 to TYPE_BY_TIME.
		 */
		public static final int TYPE_BY_TIME = 1;
		public static final int TYPE_BY_COUNT = 2;
		public static final int TYPE_BY_LONG_TIME_COUNT = 3;
		
		/**
		 * Movement.all is the label that setPart appends to parts.
		 */
		public static final String all = "全部";
		public static final String maleCoach = "男教练";
		public static final String femaleCoach = "女教练";
		public static final String unlimited = "不限";
		
		/**
		 * Returns a two-element array: index 0 is the sum of dataSize and index 1 is the sum of
		 * costTime times 1000. A null list or null elements add nothing. Because getCostTime turns
		 * 0 into 3, a list with costTime 0 and 10 gives 3000 + 10000 = 13000.
		 */
		public static final long[] getMovementInfos(List<Movement> movs) {
			long[] offset = new long[2];
			if(movs != null) for(Movement un : movs) {
				if(un == null) continue;
				offset[0] += un.getDataSize();
				offset[1] += un.getCostTime() * 1000;
			}
			
			return offset;
		}
		
		public static final boolean isHidden(Movement m) {
			// Only a hidden value of exactly 1 counts; a null movement or a null hidden yields
			// false.
			return m != null && m.getHidden() != null && m.getHidden() == 1;
		}

		/**
		 * One block of parsed movement content, whose type selects among the title, text and image
		 * constants.
		 */
		public static final class MovementContentItem extends BaseModel {
			
			public static final int TYPE_TITLE = 1;
			public static final int TYPE_CONTENT = 2;
			public static final int TYPE_IMAGE = 3;
			
			private int type;
			private String text;
			private String image;
	
			public String getImage() {
				return image;
			}
	
			public String getText() {
				return text;
			}
	
			public int getType() {
				return type;
			}
	
			public void setImage(String image) {
				this.image = image;
			}
	
			public void setText(String text) {
				this.text = text;
			}
	
			public void setType(int type) {
				this.type = type;
			}
			
		}
	
	
		private long id;
		private String title;
		private String titleAudio;
		private String photo;
		private long costTime;

		private int type;
		private long dataSize;
		private int gender;
	
		private String part;
		private String instrument;

		@JsonIgnore
		private List<String> parts = new ArrayList<>();
		
		@JsonIgnore
		private List<String> partOrig = new ArrayList<>();

		/**
		 * Starts at zero, so it is non-null unless null is set explicitly.
		 */
		private BigDecimal kcalPerSec = BigDecimal.ZERO;
		
		private Integer hidden;


		private String data;
		@JsonIgnore
		private List<MovementContentItem> contentItems = new ArrayList<MovementContentItem>();
		// 组成部分
		private String content;
	
		public String getContent() {
			return content;
		}
	
		@JsonIgnore
		public List<MovementContentItem> getContentItems() {
			return contentItems;
		}
	
		public long getCostTime() {
			// An unset (zero) cost time reads as 3; negative values pass through unchanged.
			if(costTime == 0) return 3;
			return costTime;
		}
	
		public String getData() {
			return data;
		}
	
		public long getDataSize() {
			return dataSize;
		}

		public int getGender() {
			return gender;
		}
	
		public Integer getHidden() {
			return hidden;
		}

		public long getId() {
			return id;
		}
	
		public String getInstrument() {
			if(this.instrument == null || this.instrument.trim().length() == 0) return "";
			return instrument;
		}
	
		@JsonIgnore
		public List<String> getInstruments() {
			// Splits the raw field on commas and keeps inner empty segments, so "a,,b" gives ["a",
			// "", "b"]; trailing empty segments are dropped by String.split.
			String[] ins = instrument.split(",");
			List<String> instruments = new ArrayList<>();
			for(String in : ins) {
				instruments.add(in);
			}
			return instruments;
		}

		public BigDecimal getKcalPerSec() {
			return kcalPerSec;
		}
	
		public String getPart() {
			if(part == null) return "";
			return part;
		}
	
		@JsonIgnore
		public List<String> getPartOrig() {
			return partOrig;
		}
	
		@JsonIgnore
		public List<String> getParts() {
			return parts;
		}
	
		public String getPhoto() {
			return photo;
		}
	
		public String getTitle() {
			return title;
		}
		
		public String getTitleAudio() {
			return titleAudio;
		}
	
		public int getType() {
			// An out-of-range type is overwritten with TYPE_BY_TIME and stored, so later reads
			// also return 1.
			if(type < 1 || type > 3) type = TYPE_BY_TIME;
			return type;
		}
	
		public void setContent(String content) {
			this.content = content;
			final List<MovementContentItem> items = JsonUtil.fromJsonToList(content, MovementContentItem.class);
			// Parsed items are appended without clearing first, so calling setContent twice
			// accumulates both lists; a null parse result leaves the list unchanged.
			if(items != null) contentItems.addAll(items);
		}
	
		public void setCostTime(long costTime) {
			this.costTime = costTime;
		}
	
		public void setData(String data) {
			this.data = data;
		}
	
		public void setDataSize(long dataSize) {
			this.dataSize = dataSize;
		}

		public void setGender(int gender) {
			this.gender = gender;
		}
	
		public void setHidden(Integer hidden) {
			this.hidden = hidden;
		}

		public void setId(long id) {
			this.id = id;
		}
	
		public void setInstrument(String instrument) {
			this.instrument = instrument;
		}
	
		public void setKcalPerSec(BigDecimal kcalPerSec) {
			this.kcalPerSec = kcalPerSec;
		}
	
		public void setPart(String part) {
			this.part = part;
			// Empty segments are dropped: "chest,,arms" gives parts [chest, arms, all label] and
			// partOrig [chest, arms].
			String parts[] = part.split(",");
			try {
				List<String> list = new ArrayList<>();
				if(parts != null) {
					for(String item : parts) {
						if(item != null && item.length() > 0) list.add(item);
					}
				}
				
				// Clearing first makes each call replace the earlier lists instead of adding to
				// them.
				this.parts.clear();
				this.parts.addAll(list);
				// The contains check keeps the all label from appearing twice when the input
				// already lists it.
				if(!this.parts.contains(Movement.all)) {
					this.parts.add(Movement.all);
				}
				
				this.partOrig.clear();
				this.partOrig.addAll(list);
			} catch(Exception e) {}
		}

		public void setPhoto(String photo) {
			this.photo = photo;
		}
	
		public void setTitle(String title) {
			this.title = title;
		}
	
		public void setTitleAudio(String titleAudio) {
			this.titleAudio = titleAudio;
		}
	
		public void setType(int type) {
			this.type = type;
		}
	
	}
