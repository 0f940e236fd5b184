/*
 * Marker interface with no members, used as the bound for the view a BasePresenter holds.
 */
package com.alnonix.lmiotappv4.ui.base;

public interface BaseModel {
}
