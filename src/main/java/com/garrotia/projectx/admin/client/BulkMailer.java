/*
 * Admin panel that edits a new BulkMail in an EditorPanel and submits it through UplinkService
 * when Send is pressed. Sending checks the recipients first, clears the status, disables the whole
 * panel while the request is pending, and re-enables it in both callback methods. On reply, the
 * recipients field is replaced with the returned string.
 */
package com.garrotia.projectx.admin.client;

import com.samskivert.swing.h;
import com.garrotia.editor.swing.EditorPanel;
import com.garrotia.presents.client.F;
import com.garrotia.projectx.uplink.client.UplinkService;
import com.garrotia.projectx.uplink.data.BulkMail;
import com.garrotia.projectx.util.ProjectXContext;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JLabel;

public class BulkMailer extends AdminTool
{
    public BulkMailer (ProjectXContext ctx, AdminDashboard dashboard)
    {
        super(ctx, dashboard, "bulk_mailer");

        _editor = new EditorPanel(ctx);
        _editor.setObject(new BulkMail());
        add(_editor);

        add(h.makeButtonBox(new JButton(_sendAction)), h.zh);
        add(_status, h.zh);
    }

    protected final void sendMail ()
    {
        final BulkMail mail = (BulkMail) _editor.getObject();
        // The trim means a recipients field of only whitespace counts as empty, so nothing is sent
        // and the panel stays enabled.
        if ("".equals(mail.recipients.trim())) {
            _status.setText("No recipients");
            return;
        }
        _status.setText(" ");

        // This blocks a second send while the first is still pending.
        com.samskivert.swing.util.SwingUtil.setEnabled(this, false);

        _ctx.getClient().aR(UplinkService.class).sendBulkMail(mail, new F() {
            public void aN (Object arg) {
                String failures = (String) arg;
                // After a full success this string is empty, so a second Send stops at the "No
                // recipients" check.
                mail.recipients = failures;
                _editor.update();

                if (!"".equals(failures)) {
                    _status.setText("Some recipients not found. Please check.");
                }
                com.samskivert.swing.util.SwingUtil.setEnabled(BulkMailer.this, true);
            }
            public void aq (String cause) {
                _status.setText(cause);
                com.samskivert.swing.util.SwingUtil.setEnabled(BulkMailer.this, true);
            }});
    }

    protected Action _sendAction = new AbstractAction("Send") {
        public void actionPerformed (ActionEvent ae) {
            sendMail();
        }
    };

    protected EditorPanel _editor;
    protected BulkMail _mail;
    protected JLabel _status = new JLabel(" ");
}
