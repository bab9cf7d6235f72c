// Stand-in for RCT's TrainerMobData: a trainer's data; here its dialog lines per context.
package com.gitlab.srcmc.rctmod.api.data.pack;

import com.gitlab.srcmc.rctapi.api.util.Text;
import java.util.Map;

public class TrainerMobData {
    private final Map<String, Text[]> dialog;

    public TrainerMobData(Map<String, Text[]> dialog) {
        this.dialog = dialog;
    }

    public Map<String, Text[]> getDialog() {
        return dialog;
    }
}
