/*
 * Holds a paged list of item infos with a next-page mark, and works out which of two row types
 * each list position shows. append and update change the list and the mark and then rebuild the
 * position-to-type map. The constructors do not build it, so updateModule must run before the map
 * is read, and also after any direct edit of the list returned by getItemInfos.
 */
package com.qualeto.model.domain.mobile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Jackson skips this derived map, so it is neither written out nor read in.
 */
@JsonIgnoreProperties("viewPositionToType")
public class MobileReaderModule {

	public static final int TYPE_ARTICLE_ITEM = 0;
	public static final int TYPE_ARTICLE_IMAGES_ITEM = 1;
	public static final int NUM_IMAGES_THRESHOLD = 3;

	private List<MobileItemInfo> itemInfos;
	private long nextPageMark;
	private Map<Integer, Integer> viewPositionToType;

	public MobileReaderModule() {
		itemInfos = new ArrayList<MobileItemInfo>();
		viewPositionToType = new HashMap<Integer, Integer>();
	}

	public MobileReaderModule(List<MobileItemInfo> itemInfos, long nextPageMark) {
		this.itemInfos = itemInfos;
		this.nextPageMark = nextPageMark;
		viewPositionToType = new HashMap<Integer, Integer>();
	}

	public List<MobileItemInfo> getItemInfos() {
		return itemInfos;
	}

	public void append(MobileReaderModule newModule) {
		// Adds to this module's own list, which after the list constructor is the caller's list
		// itself.
		itemInfos.addAll(newModule.getItemInfos());
		nextPageMark = newModule.getNextPageMark();
		updateModule();
	}

	public long getNextPageMark() {
		return nextPageMark;
	}

	public boolean hasNext() {
		// A mark of -1 means there is no further page.
		return nextPageMark != -1;
	}

	public void update(MobileReaderModule otherModule) {
		// A copy, so appending to this list leaves the other module (e.g. a cached one) as it is.
		this.itemInfos = new ArrayList<MobileItemInfo>(otherModule.itemInfos);
		this.nextPageMark = otherModule.nextPageMark;
		updateModule();
	}

	public Map<Integer, Integer> getViewPositionToType() {
		return viewPositionToType;
	}

	public void updateModule() {
		// 每间隔6个元素，需要有一个带3张以上图片的文章
		// 如果该位置的文章图片不足，则顺延到之后第一篇带3张以上图片的文章
		viewPositionToType.clear();
		// With lastImagesItemPos at 0, position 6 gets the images type if its item has three or
		// more big image ids, and the next check falls at 12. If not, position 6 stays a plain
		// article, and the first later item with enough images, say position 8, takes the images
		// type and moves the next check to 14. Position 0 is never the images type.
		int lastImagesItemPos = 0;
		boolean noImagesMode = false;
		for (int i = 0; i < itemInfos.size(); i++) {
			// Every item's obBigImageIds must be non-null here.
			if (noImagesMode && itemInfos.get(i).getObBigImageIds().size() >= NUM_IMAGES_THRESHOLD) {
				viewPositionToType.put(i, TYPE_ARTICLE_IMAGES_ITEM);
				lastImagesItemPos = i;
				noImagesMode = false;
				continue;
			}

			if (i - lastImagesItemPos == 6) {
				if (itemInfos.get(i).getObBigImageIds().size() >= NUM_IMAGES_THRESHOLD) {
					viewPositionToType.put(i, TYPE_ARTICLE_IMAGES_ITEM);
					lastImagesItemPos = i;
					noImagesMode = false;
				} else {
					viewPositionToType.put(i, TYPE_ARTICLE_ITEM);
					noImagesMode = true;
				}
			} else {
				viewPositionToType.put(i, TYPE_ARTICLE_ITEM);
			}
		}
	}

}
