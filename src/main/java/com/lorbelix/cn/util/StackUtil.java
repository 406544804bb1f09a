/*
 * Keeps one process-wide stack of integer tab orders in a static LinkedList, with the latest push
 * at the head.
 */
package com.lorbelix.cn.util;

import java.util.LinkedList;

public class StackUtil {

	private static LinkedList<Integer> userLRURecord;
	
	static {
		userLRURecord = new LinkedList<Integer>();
	}
	
	public static void push(int tabOrder){
		userLRURecord.addFirst(tabOrder);
	}
	
	/**
	 * pop and peek throw NoSuchElementException on an empty stack, so callers should check empty()
	 * first.
	 */
	public static int pop(){
		return userLRURecord.removeFirst();		
	}
	
	public static int peek(){
		return userLRURecord.getFirst();
	}
	
	public static boolean empty(){
		return userLRURecord.isEmpty();
	}
	
	public static int size(){
		return userLRURecord.size();
	}
}
