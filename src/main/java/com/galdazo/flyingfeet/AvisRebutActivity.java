/*
 * Acknowledges a received notice by sending "R:" with the origin tablet and notice id through
 * AvisosTablet, then closes without showing a layout.
 */
package com.galdazo.flyingfeet;

import android.app.Activity;
import android.os.Bundle;

import com.galdazo.flyingfeet.etc.AvisosTablet;

public class AvisRebutActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String idTabletOrigen = (String)getIntent().getExtras().get("idTabletOrigen");
        String id = (String)getIntent().getExtras().get("id");
        
        // Nothing is sent when either extra is missing.
        if(idTabletOrigen!=null && id!=null){
	        //Notificar la recepció a la tablet origen
	        AvisosTablet.send("R:" + idTabletOrigen + ":" + id);
        }
        
        this.finish();
    }
}
