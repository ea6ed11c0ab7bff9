package com.ixsarix.uniphone;

import android.content.Context;
import app.provisioning.ProvisioningSettings;
import app.settings.SettingsStore;
import com.ixsarix.uniphone.provisioning.cms.CmsDataModel;
import java.io.ByteArrayInputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import javax.xml.parsers.DocumentBuilderFactory;
import org.robolectric.Robolectric;
import org.w3c.dom.Document;

/** Provisions the app for the job tests the way the wizard's RegisterAccountTask does. */
public final class TestProvisioning {

    private TestProvisioning() {
    }

    /**
     * First start (the launcher prepares the app and opens the wizard), then the settings calls
     * RegisterAccountTask makes with the server's reply for the number; profileExtra goes into the
     * service profile.
     */
    public static void provision(Context app, String msisdn, String profileExtra) throws Exception {
        Robolectric.buildActivity(UniphoneLauncherActivity.class).setup();
        String reply = "<response><operationCode>1</operationCode><hashCode>1a2b</hashCode>"
                + "<userAccount><msisdn>" + msisdn + "</msisdn><sipUsername>" + msisdn + "</sipUsername>"
                + "<sipPassword>secret</sipPassword><sipAuthenticationUser>" + msisdn + "</sipAuthenticationUser>"
                + "<allowOutgoingCalls>true</allowOutgoingCalls><callerIDSetting>INTERNAL</callerIDSetting></userAccount>"
                + "<serviceProfile><sipProxy>localhost</sipProxy><sipTransportType>UDP</sipTransportType>"
                + "<sipExpiryTime>3600</sipExpiryTime><refreshInterval>60</refreshInterval>"
                + "<refreshRetryInterval>5</refreshRetryInterval>" + profileExtra + "</serviceProfile></response>";
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(reply.getBytes(StandardCharsets.UTF_8)));
        cms("applyProvisioning", new Class<?>[] {Document.class}, doc);
        cms("applyUserAccounts", new Class<?>[] {Context.class, Document.class}, app, doc);
        cms("applyCmsConfiguration", new Class<?>[] {Context.class, Document.class}, app, doc);
        ProvisioningSettings.activateWizard();
        SettingsStore.getInstance().getSlot().setVoipLoginEnabled(true);
    }

    private static void cms(String name, Class<?>[] types, Object... args) throws Exception {
        Method method = CmsDataModel.class.getDeclaredMethod(name, types);
        method.setAccessible(true);
        method.invoke(null, args);
    }
}
