/*
 * Checked exception that can hold a second exception next to its message; printStackTrace prints
 * both traces, and toString appends the inner exception when that exception has a message.
 */
package javax.management.modelmbean;

public class InvalidTargetObjectTypeException extends Exception {

	private Exception exp = null;

	public InvalidTargetObjectTypeException() {

	}


	public InvalidTargetObjectTypeException(String message) {

		super(message);

	}

	public InvalidTargetObjectTypeException(Exception e, String message) {
		super(message);
		exp = e;

	}


	public void printStackTrace() {
		super.printStackTrace();
		if (exp != null) {
			exp.printStackTrace();
		}
	}

	public String toString() {
		if(exp != null && exp.getMessage() != null) {
			return super.toString()+"; nested exception is: "+exp  ;
		}
		return super.toString();
	}



}
