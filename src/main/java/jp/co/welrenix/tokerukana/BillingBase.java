/*
 * Abstract base holding one int state that is mirrored into lastValue whenever setState or
 * updateState writes it; subclasses must supply calculate and onStop.
 */
package jp.co.welrenix.tokerukana;

public abstract class BillingBase {
    public abstract int calculate(int actionId);
    int state;
    int lastValue;

    void onSetup() {
    }
    
    void onReset() {
    }

    abstract void onStop();

    public int getState() {
        return state;
    }
    
    void setLastValue(int lastValue) {
        this.lastValue = lastValue;
    }
    
    int getLastValue() {
        return lastValue;
    }
    
    public void setState(int state) {
    	updateState(state, 0);
    }
    
    void updateState(int state, int item) {
    	this.state = state;
    	setLastValue(state);
    }

}
