package com.adapter;

import java.util.Comparator;

public class SortUserComparator implements Comparator{

	public int compare(Object arg0, Object arg1) {
		UserInfo box1 = (UserInfo) arg0;
        UserInfo box2 = (UserInfo) arg1;
        
        // String.compareTo orders by char value, so "#" sorts before uppercase letters.
        return box1.getUserAllInitials().compareTo(box2.getUserAllInitials());
	}

}
