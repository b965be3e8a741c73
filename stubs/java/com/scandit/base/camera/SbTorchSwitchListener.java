package com.scandit.base.camera;

/**
 * Stand-in for the outside scanner base library (not served by any registry): told when the
 * picker starts and ends switching the torch.
 */
public interface SbTorchSwitchListener {
	void onTorchSwitchStart();

	void onTorchSwitchEnd();
}
