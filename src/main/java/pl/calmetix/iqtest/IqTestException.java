/*
 * Checked base exception for the package's error types, built with or without a message.
 */
package pl.calmetix.iqtest;

public class IqTestException extends Exception {
	public IqTestException(){
		super();
	}
	public IqTestException(String message){
		super(message);
	}
}
