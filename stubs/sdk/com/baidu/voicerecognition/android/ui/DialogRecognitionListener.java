// Stand-in for the Baidu voice recognition SDK's DialogRecognitionListener, which no registry serves.
package com.baidu.voicerecognition.android.ui;

import android.os.Bundle;

public interface DialogRecognitionListener {
	/** results holds the candidates under "results_recognition", best first. */
	void onResults(Bundle results);
}
