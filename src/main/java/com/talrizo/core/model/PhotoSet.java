/*
 * Chooses, from several renditions of one photo, the rendition whose aspect ratio is closest to a
 * requested ratio. asPhoto holds a JSON object that maps size keys such as "640X480" to paths. On
 * the first lookup it is parsed into photoList, a list of path and ratio pairs. photo is returned
 * as the fallback when no list exists or the list is empty.
 */
package com.talrizo.core.model;

import com.talrizo.core.util.JsonUtil;

import java.util.ArrayList;
import java.util.Map;
import java.util.StringTokenizer;

import org.codehaus.jackson.annotate.JsonIgnore;

public class PhotoSet extends BaseModel {

	private String photo;

	private String asPhoto;

	@JsonIgnore
	private ArrayList<PhotoItem> photoList;

	/**
	 * Splits the key on X and returns width over height, so "640X480" gives 1.333.
	 */
	private float getScale(String key) {
		StringTokenizer st = new StringTokenizer(key, "X");
		float w = Float.valueOf(st.nextToken());
		float h = Float.valueOf(st.nextToken());

		return w / h;
	}

	public String findSuitablePhoto(float scale) {
		if (photoList == null && asPhoto != null && asPhoto.length() > 0) {
			ArrayList<PhotoItem> ar = new ArrayList<PhotoItem>();

			Map<String, String> ss = JsonUtil.fromJsonToMap(asPhoto, String.class,
					String.class);
			if (ss != null) {
				for (String key : ss.keySet()) {
					String photoPath = ss.get(key);
					PhotoItem item = new PhotoItem();
					item.setPhoto(photoPath);
					item.setScale(getScale(key));
					ar.add(item);
				}
			}

			photoList = ar;
		}

		// Linear scan that keeps the item with the smallest absolute ratio difference; on a tie
		// the earlier item stays. For a requested 1.5 against items 1.33 and 1.78, the 1.33 item
		// wins, because its difference of 0.17 beats 0.28.
		PhotoItem temp = null;
		if (photoList != null) {
			float minDiff = Float.MAX_VALUE;
			for (PhotoItem item : photoList) {
				if (temp == null) {
					temp = item;
					minDiff = Math.abs(scale - item.getScale());
				} else {
					float diff = Math.abs(scale - item.getScale());
					if (diff < minDiff) {
						temp = item;
						minDiff = diff;
					}
				}
			}
		}

		return temp != null ? temp.getPhoto() : photo;
	}

	public String findSuitablePhoto(int width, int height) {
		return findSuitablePhoto((float) width / (float) height);
	}

	public String getAsPhoto() {
		return this.asPhoto;
	}

	public String getPhoto() {
		return this.photo;
	}

	public void setAsPhoto(String asPhoto) {
		this.asPhoto = asPhoto;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	class PhotoItem {
		private float scale;
		private String photo;

		public float getScale() {
			return scale;
		}

		public void setScale(float scale) {
			this.scale = scale;
		}

		public void setPhoto(String photo) {
			this.photo = photo;
		}

		public String getPhoto() {
			return photo;
		}
	}
}
