/*
 * Contract for objects that can show and hide themselves on request.
 */
package cn.jalritro.fish.common.entity;

public interface ShowHideImpl {
	public void showThis();
	
	public void hideThis();
}
