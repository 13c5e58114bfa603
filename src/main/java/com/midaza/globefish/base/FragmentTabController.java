package com.midaza.globefish.base;

/**
 * Tab controller type of MainActivity's fragmentContainer field. MainActivity switches its tabs
 * itself (show/hide in onClick) and never sets or calls this field, so it holds nothing.
 */
public class FragmentTabController {
}
