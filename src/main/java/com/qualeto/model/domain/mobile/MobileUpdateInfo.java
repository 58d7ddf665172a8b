package com.qualeto.model.domain.mobile;

/**
 * Pairs an update with its article, because the update classes carry no article themselves.
 */
public class MobileUpdateInfo {
	private MobileUpdate update;
	private MobileArticle article;

	MobileUpdateInfo() {
	}

	public MobileUpdateInfo(MobileUpdate update, MobileArticle article) {
		this.update = update;
		this.article = article;
	}

	public MobileUpdate getUpdate() {
		return update;
	}

	public MobileArticle getArticle() {
		return article;
	}

	@Override
	public String toString() {
		return "MobileUpdateInfo [update=" + update + ", article=" + article + "]";
	}
}
