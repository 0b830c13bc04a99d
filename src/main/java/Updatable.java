/**
 * Contract for objects that are stepped, reset, given a state and polled for completion.
 */
public interface Updatable {
	public void tick();
	public void reset();
	public boolean isFinished();
	public void setState(int s);
}
