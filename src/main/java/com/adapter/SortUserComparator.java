/*
 * Orders UserInfo objects by their all-initials string, case-sensitively, via String.compareTo;
 * other types throw ClassCastException.
 */
package com.adapter;

import java.util.Comparator;

public class SortUserComparator implements Comparator{

	public int compare(Object o1, Object o2) {
		UserInfo user1 = (UserInfo) o1;
        UserInfo user2 = (UserInfo) o2;
        
        return user1.getUserAllInitials().compareTo(user2.getUserAllInitials());
	}

}
