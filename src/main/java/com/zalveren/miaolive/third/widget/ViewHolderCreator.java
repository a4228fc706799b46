/*
 * Supplies holder objects of a generic type through createHolder.
 */
package com.zalveren.miaolive.third.widget;

public interface ViewHolderCreator<Holder> {
	public Holder createHolder();
}
