/*
 * Serializable wrapper forwarding a few list operations to a private, synchronized Vector that
 * callers cannot reach directly.
 */
package com.cn.alsalia.util;

import java.io.Serializable;
import java.util.Vector;

public class MyVector<E> implements Serializable{

	private static final long serialVersionUID = 7728511419613082486L;
	private Vector<E> vector = new Vector<E>();
	
	public int size(){
		return vector.size();
	}
	
	public E get(int index){
		return vector.get(index);
	}
	
	public void add(E obj){
		vector.add(obj);
	}
	
	public void remove(int index){
		vector.remove(index);
	}
	
	/**
	 * For E = Integer, an int argument binds to remove(int), so removing by value needs a boxed
	 * Integer.
	 */
	public void remove(E obj){
		vector.remove(obj);
	}
	
	public void clear(){
		vector.clear();
	}
	
	public E[] toArray(E[] entityArray){
		return vector.toArray(entityArray);
	}

}
