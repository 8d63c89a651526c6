package com.motorola.motosync.engine.protocol.provision;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.motorola.motosync.engine.accountmgr.OptionsData;
import com.motorola.motosync.engine.protocol.framework.EasTransFactory;
import com.motorola.motosync.engine.protocol.framework.TestHttpConnection;
import com.motorola.motosync.engine.protocol.framework.TestHttpConnection.W;
import com.motorola.motosync.engine.sessionmgr.SessionContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProvisionTransTest {
    private static final String TYPE = "MS-EAS-Provisioning-WBXML";

    @Test
    public void twoPhaseProvisionStoresTheFinalPolicyKey() throws Exception {
        // Phase 1 is status 1, an empty RemoteWipe (12), and policy data with a temporary key.
        byte[] phase1 = new W().Page(14).Open(5).Str(11, "1").Empty(12).Open(6).Open(7)
                .Str(8, TYPE).Str(11, "1").Str(9, "1307199584")
                .Open(10).Open(13).Str(14, "1").Str(20, "4").End().End()
                .End().End().End().Bytes();
        // Phase 2 carries only the final key.
        byte[] phase2 = new W().Page(14).Open(5).Str(11, "1").Open(6).Open(7)
                .Str(8, TYPE).Str(11, "1").Str(9, "3942919513").End().End().End().Bytes();
        TestHttpConnection conn = new TestHttpConnection().Answer(200, phase1).Answer(200, phase2);
        SessionContext ctx = TestHttpConnection.Context(conn);
        OptionsData od = new OptionsData();
        od.setSupportedVersions("2.5,12.0");
        ctx.m_versionManager.HandleOptionsData(od);
        // The version is negotiated from 2.5 and 12.0 before provisioning starts.
        ctx.m_versionManager.CalculateNegotiatedVersion();

        assertEquals(0, EasTransFactory.CreateProvisionTrans().DoTransaction(ctx));

        // The first request asks for the policy type alone, with no key.
        assertArrayEquals(new W().Page(14).Open(5).Open(6).Open(7).Str(8, TYPE).End().End().End().Bytes(),
                conn.bodies.get(0));
        // phase 2 acknowledges the temporary key and tells the remote wipe failed: nothing wipes the device
        assertArrayEquals(new W().Page(14).Open(5).Open(6).Open(7).Str(8, TYPE).Str(9, "1307199584")
                .Str(11, "1").End().End().Open(12).Str(11, "2").End().End().Bytes(), conn.bodies.get(1));
        // The temporary key also goes in the header of the acknowledging request.
        assertEquals("1307199584", conn.headers.get(1).get("X-MS-PolicyKey"));
        // Reads back from storage: the final key has replaced the temporary one.
        ctx.m_accountManager.InvalidateCache();
        assertEquals("3942919513", ctx.m_accountManager.GetPolicyKey());
    }
}
