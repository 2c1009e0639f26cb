package com.selrovio.backpackr.friends;

/**
 * Interface for notifying the contents of the friend list to be refreshed when a friend request is accepted.  
 */
public interface AddFriendInterface {
	/**
	 * FriendListFragment responds by clearing the shared list and refetching it.
	 */
	public void acceptedFriend();
}
