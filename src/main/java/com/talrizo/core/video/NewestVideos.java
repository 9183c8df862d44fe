/*
 * Tracks up to three recently seen video ids, each with the time it was first recorded, for
 * marking videos as new. update adds ids that are not yet tracked, stamped with the current time,
 * and then keeps only the three largest ids. trim drops entries outside an allowed time window,
 * and removeNew drops entries by id. All methods on this object lock the instance and walk the
 * shared UniqueList by index or by iterator.
 */
package com.talrizo.core.video;

import com.talrizo.core.data.UniqueList;
import com.talrizo.core.model.BaseModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnore;

public class NewestVideos extends BaseModel {

	/**
	 * One tracked entry. Equality and hashing use both videoId and updateTime, so the same id with
	 * two different times counts as two distinct elements in the UniqueList.
	 */
	public static class VideoItem extends BaseModel {
		long updateTime;
		int videoId;

		@Override
		public boolean equals(Object o) {
			if (!(o instanceof VideoItem)) return false;
			VideoItem that = (VideoItem) o;
			return this.videoId == that.videoId && this.updateTime == that.updateTime;
		}

		public long getUpdateTime() {
			return updateTime;
		}

		public int getVideoId() {
			return videoId;
		}

		@Override
		public int hashCode() {
			// Builds the hash from the same two fields that equals compares, which keeps it
			// consistent with equals.
			return (videoId + "_" + updateTime).hashCode();
		}

		public void setUpdateTime(long updateTime) {
			this.updateTime = updateTime;
		}

		public void setVideoId(int videoId) {
			this.videoId = videoId;
		}

	}

	private UniqueList<VideoItem> videos;

	public NewestVideos() {
		this.videos = new UniqueList<VideoItem>();
	}

	@JsonIgnore
	public synchronized boolean clear() {
		// Returns true only if there was at least one entry to remove.
		boolean changed = videos.size() > 0;
		videos.clear();
		return changed;
	}

	@JsonIgnore
	public synchronized List<Integer> getAllIds() {
		List<Integer> allIds = new ArrayList<Integer>();
		for (VideoItem vi : videos) {
			allIds.add(vi.videoId);
		}
		return allIds;
	}

	/**
	 * Returns the live list. Changes made through it do not take this object's lock.
	 */
	public UniqueList<VideoItem> getVideos() {
		return videos;
	}

	@JsonIgnore
	public synchronized boolean isNew(int videoId) {
		for (VideoItem vi : videos) {
			if (vi.getVideoId() == videoId) return true;
		}
		return false;
	}

	@JsonIgnore
	public synchronized boolean removeNew(int videoId) {
		boolean changed = false;
		// Walks backward so that removing at index i does not shift the entries that have not been
		// visited yet.
		for (int i = videos.size() - 1; i >= 0; i--) {
			if (videos.getAt(i).getVideoId() == videoId) {
				videos.removeAt(i);
				changed = true;
			}
		}
		return changed;
	}

	public void setVideos(UniqueList<VideoItem> videos) {
		this.videos = videos;
	}

	@JsonIgnore
	public synchronized int size() {
		return videos.size();
	}

	@JsonIgnore
	public synchronized boolean trim(long activeTime) {
		// 删除不在有效期内的新课记录
		boolean changed = false;
		long currentTime = System.currentTimeMillis();
		for (int i = videos.size() - 1; i >= 0; i--) {
			VideoItem vi = videos.getAt(i);
			// Keeps an entry only if its updateTime lies between activeTime and now, including
			// both ends. A timestamp in the future, for example after a clock change, is removed
			// as well.
			if (vi.getUpdateTime() < activeTime || vi.getUpdateTime() > currentTime) {
				videos.removeAt(i);
				changed = true;
			}
		}
		return changed;
	}

	@JsonIgnore
	public synchronized void update(Collection<Integer> refVideoIds) {
		long currentTime = System.currentTimeMillis();
		for (Integer u : refVideoIds) {
			// An id that is already tracked keeps its original timestamp. It is not refreshed.
			if (this.isNew(u)) continue;

			VideoItem vi = new VideoItem();
			vi.videoId = u;
			vi.updateTime = currentTime;
			videos.add(vi);
		}
		// Sorts by videoId in descending order. The loop below then cuts the list to the three
		// largest ids. Example: tracked ids [9,5] updated with [7,2] become [9,7,5,2] and are cut
		// to [9,7,5].
		videos.sort(new Comparator<VideoItem>() {
			@Override
			public int compare(VideoItem object1, VideoItem object2) {
				return object1.getVideoId() < object2.getVideoId() ? 1 : (object1.getVideoId() == object2.getVideoId() ? 0 : -1);
			}
		});
		while (videos.size() > 3) {
			videos.removeAt(videos.size() - 1);
		}
	}

}
