/*
 * Popup in which the player types a reward code to redeem. The constructor loads its layout, finds
 * the OK, cancel, text-field and status components by name, and forces typed text to upper case.
 * Submitting disables every control and sends the trimmed code to RedeemService with a
 * RedeemCodeListener. That listener later calls showRedeemed on success, or re-enables the
 * controls through RedeemResetTimer on failure.
 */
package com.garrotia.projectx.reward.redeem;

import com.garrotia.opengl.gui.StatusLabel;
import com.garrotia.opengl.gui.TextComponent;
import com.garrotia.opengl.gui.au;
import com.garrotia.opengl.gui.e_2;
import com.garrotia.opengl.gui.event.ActionEvent;
import com.garrotia.opengl.gui.q;
import com.garrotia.projectx.client.ui.InterfaceWindow;
import com.garrotia.projectx.util.ProjectXContext;

import java.util.Arrays;
import java.util.List;

public class RedeemCodePanel extends
                             InterfaceWindow
implements
com.garrotia.opengl.gui.event.ActionListener
{
    private e_2 okButton;
    private e_2 cancelButton;
    private au codeField;
    protected StatusLabel statusLabel;
    private List<q> controls;

    public RedeemCodePanel (ProjectXContext ctx)
    {
        super(ctx, "ui/redeemcode/interface_popup.dat");
        okButton = (e_2) getComponent("ok");
        cancelButton = (e_2) getComponent("cancel");
        codeField = (au) getComponent("textfield");
        statusLabel = (StatusLabel) getComponent("status");

        final RedeemCodePanel redeemCodePanel = this;
        // codes are always entered in upper case
        codeField.setDocument(new com.garrotia.opengl.gui.text.d() {
            @Override
            public final int replace (int pos, int len, String str, int attr)
            {
                return super.replace(pos, len, str.toUpperCase(), attr);
            }
        });
        cancelButton.addListener$2eebd3b8(dismissListener());
        // OK and the text field share actionPerformed, so an action from either one submits the
        // code.
        okButton.addListener$2eebd3b8(redeemCodePanel);
        codeField.addListener$2eebd3b8(redeemCodePanel);
        // enable toggles exactly these three controls.
        controls = Arrays.asList((q) okButton, (q) cancelButton,
                                 (q) codeField);
    }

    public void actionPerformed (ActionEvent event)
    {
        if(event.getSource() == cancelButton) {
            dismiss();
            return;
        }
        // Disabled before sending so that no second request goes out while one is pending.
        enable(false);
        // Surrounding spaces are dropped, so " AB12 " is sent as "AB12".
        String code = codeField.getText().trim();
        RedeemService redeemService = _ctx.getClient().aR(RedeemService.class);
        redeemService.redeemCode(code, new RedeemCodeListener (this));
    }

    protected final void enable (boolean flag)
    {
        for (q control : controls) {
            q widget = control;
            widget.setEnabled(flag);
        }
    }

    protected final void showRedeemed ()
    {
        codeField.setVisible(false);
        okButton.setVisible(false);
        statusLabel.setVisible(false);
        ((TextComponent)getComponent("instruct")).setText(_ctx.xlate("redeem", "m.success"));
        cancelButton.setText(_ctx.xlate("redeem", "m.ok"));
        // Re-enabled because enable(false) left it off; now labelled OK, it still dismisses the
        // popup.
        cancelButton.setEnabled(true);
    }
}
