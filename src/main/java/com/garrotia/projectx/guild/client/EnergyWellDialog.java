/*
 * Shows a guild hall energy well: the current energy, a withdraw button, and a crystal field whose
 * amount can be deposited once it reaches 500. The constructor builds and wires the panel.
 * wasAdded and wasRemoved attach and detach a listener on the hall's scene object, whose energy
 * attribute drives updateEnergyDisplay. Clicks on either button go to one shared action listener,
 * which calls GuildService with _guildId, while edits to the crystal field re-check the deposit
 * threshold through a document listener. updateEnergyDisplay reads sceneObject, so it only works
 * between wasAdded and wasRemoved.
 */
package com.garrotia.projectx.guild.client;

import com.garrotia.opengl.gui.EditableTextComponent;
import com.garrotia.opengl.gui.Label;
import com.garrotia.opengl.gui.StatusLabel;
import com.garrotia.opengl.gui.ay;
import com.garrotia.opengl.gui.e_2;
import com.garrotia.opengl.gui.event.ActionEvent;
import com.garrotia.opengl.gui.text.d;
import com.garrotia.presents.dobj.AttributeChangedEvent;
import com.garrotia.presents.dobj.c_2;
import com.garrotia.projectx.client.ClientController;
import com.garrotia.projectx.client.DialogView;
import com.garrotia.projectx.client.SceneView;
import com.garrotia.projectx.client.ui.ButtonSet;
import com.garrotia.projectx.client.ui.EnergyDocument;
import com.garrotia.projectx.guild.data.EnergyWellDialogInfo;
import com.garrotia.projectx.guild.data.GuildCodes;
import com.garrotia.projectx.guild.data.GuildHallSceneObject;
import com.garrotia.projectx.util.ProjectXContext;
import com.garrotia.util.N;

/**
 * Dialog for the energy well in the guild hall.
 */
public final class EnergyWellDialog extends DialogView
    implements GuildCodes
{
    public EnergyWellDialog (ProjectXContext ctx, SceneView view, EnergyWellDialogInfo info,
            int guildId)
    {
        super(ctx, view, "ui/window/shell.dat", info);
        _stretch = false;
        context = ctx;
        _msgs = ctx.getMessageManager().getBundle("guild");
        _interface.setText("title", _msgs.get("t.energy_well"));
        _guildId = guildId;
        _interface.addListener$77688d7e("dismiss", dismissListener());

        // guild specifics
        interfacePanel = new ay(ctx, "ui/guild/energy_well/interface.dat");
        // The 500 shown here must match the threshold in updateDepositButton so the message and
        // the button agree.
        interfacePanel.setText("min_msg", _msgs.e("m.min_energy_deposit",
                500));
        _interface.replace("userInterface", interfacePanel);

        // grab components
        depositButton = (e_2)interfacePanel.getComponent("deposit");
        depositButton.addListener$2eebd3b8(buttonListener);
        withdrawButton = (e_2)interfacePanel.getComponent("withdraw");
        withdrawButton.addListener$2eebd3b8(buttonListener);
        crystalField = (EditableTextComponent)interfacePanel.getComponent("crystal");
        // Re-checks the amount on every insert and every removal, so the deposit button follows
        // the field as the user types or deletes.
        d.a_2 docListener = new d.a_2 () {
            public void textInserted (d document, int offset, int length) {
                updateDepositButton();
            }
            public void textRemoved (d document, int offset, int length) {
                updateDepositButton();
            }
        };
        final EnergyDocument doc = new EnergyDocument(ctx);
        doc.addListener(docListener);
        crystalField.setDocument(doc);
        energyLabel = (Label)interfacePanel.getComponent("energy");
        statusLabel = (StatusLabel)interfacePanel.getComponent("status");
        // Run once now so the deposit button starts in the right state before any text is entered.
        updateDepositButton();
    }

    @Override
    protected void wasAdded () {
        super.wasAdded();

        // sceneObject must be assigned before updateEnergyDisplay runs, because that method
        // dereferences it.
        sceneObject = (GuildHallSceneObject)_ctx.getSceneDirector().getSceneObject();
        sceneObject.addListener(energyListener);
        updateEnergyDisplay();

        ClientController ctrl = ClientController.getInstance(context);
        // Registers this dialog with the client controller, passing 0L; wasRemoved undoes this
        // through resetEnergy.
        ctrl.updateEnergy(this, 0L);
    }

    @Override
    protected void wasRemoved () {
        // The null check covers a removal without a prior wasAdded, and clearing the field stops
        // later calls from using the old scene object.
        if (sceneObject != null) {
            sceneObject.removeListener(energyListener);
            sceneObject = null;
        }

        ClientController ctrl = ClientController.getInstance(context);
        ctrl.resetEnergy(this);

        super.wasRemoved();
    }

    @Override
    protected void layout () {
        // Packing first sizes the window to its content, so center places it by its final size.
        this.pack();
        super.layout();
        this.center();
    }

    public final class EnergyWellListener implements c_2
    {
        protected EnergyWellListener () {
        }

        public void a (AttributeChangedEvent event) {
            if ("energy".equals(event.getName())) {
                owner.updateEnergyDisplay();
                int newEnergy = event.getIntValue();
                // Equal values count as a removal: 200 to 250 runs "Mist Added", while 200 to 200
                // or 200 to 150 runs "Mist Removed".
                int oldEnergy = (Integer)event.getOldValue();
                String action = (newEnergy > oldEnergy) ? "Mist Added" : "Mist Removed";
                owner.interfacePanel.runScript(action);
            }
        }
        private EnergyWellDialog owner = EnergyWellDialog.this;
    }

    public final class EnergyWellActionListener implements com.garrotia.opengl.gui.event.ActionListener
    {
        protected EnergyWellActionListener () {
        }

        public void actionPerformed (final ActionEvent ae) {
            GuildService gserv;
            Object src = ae.getSource();
            if (src == withdrawButton) {
                // Setting withdrawPending keeps the button disabled even when an energy change
                // calls updateEnergyDisplay, whose enable test requires the flag to be false.
                withdrawPending = true;
                withdrawButton.setEnabled(false);
                gserv = context.getClient().getService(GuildService.class);
                ButtonSet handler = new ButtonSet(context, statusLabel, "guild");
                gserv.withdrawEnergy(_guildId, handler);
            } else if (src == depositButton) {
                gserv = context.getClient().getService(GuildService.class);
                int crystalAmount = getCrystalAmount();
                gserv.depositEnergy(_guildId, crystalAmount,
                    new ButtonSet(context, statusLabel, "guild") {
                        @Override
                        public void handleResult (Object result) {
                            // After the base handling, the field is cleared, which fires
                            // textRemoved and so re-evaluates the deposit button.
                            super.handleResult(result);
                            crystalField.setText("");
                        }
                    }.disabling(depositButton, crystalField));
            }
        }
    }

    protected void updateEnergyDisplay () {
        energyLabel.setText(_msgs.e("l.energy", sceneObject.energy));
        // The shown amount caps at 100: energy 250 shows 100, energy 40 shows 40, and energy 0
        // shows 0 with the button disabled.
        int withdrawAmount = Math.min(100, sceneObject.energy);
        withdrawButton.setText(_msgs.e("b.withdraw", withdrawAmount));
        withdrawButton.setEnabled(sceneObject.energy > 0 && !withdrawPending);
    }

    protected void updateDepositButton () {
        // An amount of 499 leaves deposit disabled; 500 or more enables it.
        depositButton.setEnabled(getCrystalAmount() >= 500);
    }
    
    protected int getCrystalAmount () {
        return (Integer)crystalField.getValue();
    }

    protected ProjectXContext context;
    protected int _guildId;

    protected e_2 withdrawButton, depositButton;
    protected EditableTextComponent crystalField;
    protected StatusLabel statusLabel;
    /**
     * Set on a withdraw click and checked by updateEnergyDisplay before it re-enables
     * withdrawButton.
     */
    protected boolean withdrawPending;
    private Label energyLabel;
    protected ay interfacePanel;
    private EnergyWellListener energyListener = new EnergyWellListener();
    private EnergyWellActionListener buttonListener = new EnergyWellActionListener();
    private GuildHallSceneObject sceneObject;
    private N _msgs;
}
