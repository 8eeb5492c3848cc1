/*
 * Register listener that keeps a reference to the St25tvcTag whose registers it is attached to.
 */
package renrivel.registers;

import nfc.core.Register;

final public class TagEventForwarder implements Register.Listener
{
	final public St25tvcTag device;
	
	public TagEventForwarder(St25tvcTag tag)
	{
		this.device = tag;
	}

}
