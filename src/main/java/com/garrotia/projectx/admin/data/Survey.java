/*
 * Defines an editable survey whose questions come in three kinds (rating, multiple choice and free
 * text), each building its own input widget and reading an answer back from it.
 * Question.createWidget puts the prompt label and the subclass input in one container, and
 * readValue depends on that order. Rating and single-choice inputs keep their button group as a
 * "group" property on the input container, so readInput needs only the widget. Answers come back
 * as a 1-based byte, a comma-separated string of 1-based indices, or raw text.
 * GetSurveyResultsEditor fetches a survey's completed answers and saves them to a CSV file chosen
 * by the user.
 */
package com.garrotia.projectx.admin.data;

import com.google.common.base.Charsets;
import com.google.common.collect.Iterables;
import com.samskivert.util.StringUtil;
import com.garrotia.editor.Editable;
import com.garrotia.editor.swing.PropertyEditor;
import com.garrotia.export.Exportable;
import com.garrotia.io.Streamable;
import com.garrotia.opengl.gui.Container;
import com.garrotia.opengl.gui.EditableTextComponent;
import com.garrotia.opengl.gui.Label;
import com.garrotia.opengl.gui.Spacer;
import com.garrotia.opengl.gui.TextArea;
import com.garrotia.opengl.gui.TextField;
import com.garrotia.opengl.gui.ToggleButton;
import com.garrotia.opengl.gui.d.e;
import com.garrotia.opengl.gui.d.h;
import com.garrotia.opengl.gui.ButtonGroup;
import com.garrotia.opengl.gui.CheckBox;
import com.garrotia.presents.client.F;
import com.garrotia.projectx.admin.AdminLog;
import com.garrotia.projectx.uplink.client.UplinkService;
import com.garrotia.projectx.uplink.data.CompletedSurvey;
import com.garrotia.projectx.util.BroadcastChannels;
import com.garrotia.projectx.util.ProjectXContext;
import com.garrotia.util.DeepObject;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

import proguard.annotation.Keep;

/**
 * Describes a survey.
 */
public class Survey extends DeepObject
    implements Exportable, Streamable
{
    /**
     * Base survey question.
     */
    @com.garrotia.editor.e({ Rating.class, Choice.class, Text.class })
    public static abstract class Question extends DeepObject
        implements Exportable, Streamable
    {
        /** The question's language. */
        @Editable(iU="choice")
        public String language = BroadcastChannels.defaultLanguage();

        /** The question's prompt. */
        @Editable(iY=30)
        public String prompt = "";

        /**
         * Returns the set of languages over which to provide a choice.
         */
        @Keep
        public String[] getLanguageOptions ()
        {
            // Copies the languages into a new String[] on every call, so each caller gets its own
            // array.
            return Iterables.toArray(BroadcastChannels.languages(), String.class);
        }

        /**
         * Creates the input GUI element.
         */
        public final com.garrotia.opengl.gui.q createWidget (com.garrotia.openal.a.a_2 ctx)
        {
            Container container = new Container(ctx, e.makeVert(
                e.NONE, e.CENTER, e.STRETCH));
            Label label;
            (label = new Label(ctx, prompt)).setStyleConfig("Question");
            // The label must go in first and the input second, because readValue reads the input
            // back as child index 1.
            container.add(label);
            container.add(createInput(ctx));
            return container;
        }

        /**
         * Reads the value of the question's input.
         */
        public final Object readValue (com.garrotia.opengl.gui.q widget)
        {
            // Works only on a widget built by createWidget, where the label is child 0 and the
            // subclass input is child 1.
            return readInput(((Container)widget).getComponent(1));
        }

        /**
         * Creates the input GUI element.
         */
        protected abstract com.garrotia.opengl.gui.q createInput (
            com.garrotia.openal.a.a_2 ctx);

        /**
         * Reads the value of the question's input.
         */
        protected abstract Object readInput (com.garrotia.opengl.gui.q input);
    }

    /**
     * Rating question; user gives answer in response to the prompt between 1 and the maximum value.
     */
    public static class Rating extends Question
    {
        /** The number of possible values. */
        @Editable(ja=2)
        public int maximum = 5;

        /** The caption associated with the minimum value. */
        @Editable(iS="l")
        public String minLabel = "";

        /** The caption associated with the maximum value. */
        @Editable(iS="l")
        public String maxLabel = "";

        @Override // documentation inherited
        protected final com.garrotia.opengl.gui.q createInput (com.garrotia.openal.a.a_2 ctx)
        {
            // Each of the two rows added below holds maximum + 2 components, and that count is the
            // first constructor argument. With maximum 5, the first row is a spacer, the numbers 1
            // to 5 and a spacer, and the second row is minLabel, five check boxes and maxLabel.
            h layout = new h(maximum + 2, 0, 5);
            layout.setHorizontalAlignment(h.CENTER);
            Container container = new Container(ctx, layout);

            container.add(new Spacer(ctx, 1, 1));
            for (int ii = 1; ii <= maximum; ii++) {
                Label label = new Label(ctx, String.valueOf(ii));
                container.add(e.makeHBox$559b6c9(ctx, e.CENTER, label));
            }
            container.add(new Spacer(ctx, 1, 1));

            container.add(new Label(ctx, minLabel));
            ButtonGroup group = new ButtonGroup(false, new ToggleButton[0]);
            // Storing the group on the container lets readInput find it from the input widget
            // alone.
            container.setProperty("group", group);
            for (int ii = 0; ii < maximum; ii++) {
                CheckBox toggle = new CheckBox(ctx, null);
                group.add(toggle);
                container.add(e.makeHBox$559b6c9(ctx, e.CENTER, toggle));
            }
            container.add(new Label(ctx, maxLabel));

            return container;
        }

        @Override // documentation inherited
        protected final Object readInput (com.garrotia.opengl.gui.q input)
        {
            ButtonGroup group = (ButtonGroup)input.getProperty("group");
            // The selected index counts from zero, so adding one matches the numbers row above:
            // the third box gives 3.
            return (byte)(group.getSelectedIndex() + 1);
        }
    }

    /**
     * Multiple-choice question; user selects one or more answers from various options.
     */
    public static class Choice extends Question
    {
        /** Whether to allow multiple choices. */
        @Editable(iS="m")
        public boolean multiple;

        /** If true, arrange the choices horizontally. */
        @Editable(iS="m")
        public boolean horizontal;

        /** The text of the answer choices. */
        @Editable
        public String[] options = com.samskivert.util.ArrayUtil.AG;

        @Override // documentation inherited
        protected final com.garrotia.opengl.gui.q createInput (com.garrotia.openal.a.a_2 ctx)
        {
            h layout;
            if (horizontal) {
                // A horizontal layout puts every option in one row, with captions above and boxes
                // below. A vertical layout uses a single column of captioned boxes.
                layout = new h(options.length, 5, 5);
            } else {
                layout = new h(1, 5, 0);
            }
            layout.setHorizontalAlignment(h.CENTER);
            Container container = new Container(ctx, layout);

            ButtonGroup group = null;
            // Only single-choice questions get a group. When multiple is set, readInput checks
            // each box on its own instead.
            if (!multiple) {
                group = new ButtonGroup(false, new ToggleButton[0]);
                container.setProperty("group", group);
            }

            // Adding the caption labels first shifts the check boxes to start at index
            // options.length, which the offset in readInput relies on.
            if (horizontal) {
                for (String option : options) {
                    Label label = new Label(ctx, option);
                    container.add(e.makeHBox$559b6c9(ctx, e.CENTER, label));
                }
            }
            for (String option : options) {
                // In horizontal mode the option text is already in the label row above, so the box
                // gets no caption.
                CheckBox toggle = new CheckBox(ctx, horizontal ? null : option);
                if (!multiple) {
                    group.add(toggle);
                }
                container.add(e.makeHBox$559b6c9(
                    ctx, horizontal ? e.CENTER : e.LEFT, toggle));
            }
            return container;
        }

        @Override // documentation inherited
        protected final Object readInput (com.garrotia.opengl.gui.q input)
        {
            // Single-choice answers use the same 1-based byte as Rating.
            if (!multiple) {
                ButtonGroup group = (ButtonGroup)input.getProperty("group");
                return (byte)(group.getSelectedIndex() + 1);
            }
            // Each box was wrapped by makeHBox$559b6c9, and that wrapper is cast to Container with
            // the box as its child 0. For example, with three horizontal options and boxes 1 and 3
            // ticked, children 3 and 5 are selected and the result is "1, 3". With nothing ticked,
            // the result is the empty string.
            Container container = (Container)input;
            StringBuilder builder = new StringBuilder();
            for (int ii = 0; ii < options.length; ii++) {
                Container inner = (Container)container.getComponent(
                    ii + (horizontal ? options.length : 0));
                CheckBox toggle = (CheckBox)inner.getComponent(0);
                if (toggle.isSelected()) {
                    if (builder.length() > 0) {
                        builder.append(", ");
                    }
                    builder.append(ii + 1);
                }
            }
            return builder.toString();
        }
    }

    /**
     * Text question; user enters an answer as freeform text.
     */
    public static class Text extends Question
    {
        /** The maximum allowed length of the answer. */
        @Editable(ja=0, iS="m")
        public int maxLength = 80;

        /** Whether the answers should be multiline. */
        @Editable(iS="m")
        public boolean multiline;

        @Override // documentation inherited
        protected final com.garrotia.opengl.gui.q createInput (com.garrotia.openal.a.a_2 ctx)
        {
            EditableTextComponent comp;
            // Both component types get the same maxLength cap (80 by default) and the same style.
            if (multiline) {
                comp = new TextArea(ctx);
            } else {
                comp = new TextField(ctx);
            }
            comp.setMaxLength(maxLength);
            comp.setStyleConfig("Default/TextField");
            return comp;
        }

        @Override // documentation inherited
        protected final Object readInput (com.garrotia.opengl.gui.q input)
        {
            // The text is returned as entered, with no trimming or length check beyond the
            // component's cap.
            return ((EditableTextComponent)input).getText();
        }
    }

    /** Whether the survey is active. */
    @Editable
    public boolean active;

    /** The survey's id. */
    @Editable(iU="getSurveyResults")
    public int id;

    /** The survey's questions. */
    @Editable
    public Question[] questions = new Question[0];

    /**
     * Editor used to retrieve survey results.
     */
    public static class GetSurveyResultsEditor
        extends PropertyEditor
        implements F
    {
        // documentation inherited from interface F
        public final void aN (Object result)
        {
            // The button is re-enabled before anything else, so it works again even if the user
            // cancels the dialog or the file cannot be opened.
            _button.setEnabled(true);

            // get the results file path
            JFileChooser chooser = new JFileChooser();
            // Directories pass the filter so the user can navigate, and the extension check
            // ignores case. No ".csv" is appended to the chosen name.
            chooser.setFileFilter(new FileFilter() {
                public boolean accept (File file) {
                    return file.isDirectory() || file.getName().toLowerCase().endsWith(".csv");
                }
                public String getDescription () {
                    return l("csv_files", _property.jA());
                }
            });
            // If the dialog is cancelled, the fetched results are dropped and nothing is written.
            if (chooser.showSaveDialog(this) != JFileChooser.APPROVE_OPTION) {
                return;
            }

            // open a file for writing
            PrintWriter out;
            // The PrintWriter constructor signals an uncreatable file or an unknown charset name
            // as subclasses of IOException; either case is logged and the download is abandoned.
            try {
                // Uses the UTF-8 charset.
                out = new PrintWriter(chooser.getSelectedFile(), Charsets.UTF_8.name());
            } catch (IOException e) {
                AdminLog.log.warning("Failed to open results file for output.", "file",
                    chooser.getSelectedFile(), e);
                return;
            }

            // write out the results
            @SuppressWarnings("unchecked") List<CompletedSurvey> results = (List<CompletedSurvey>)result;
            // Completion times use the default locale's short date and short time format.
            DateFormat format = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
            // Each result becomes one row: the account name unquoted, then the quoted completion
            // time, then one quoted field per answer string. Embedded quotes are doubled, so the
            // answer say "hi" is written as "say ""hi""".
            for (CompletedSurvey survey : results) {
                out.print(survey.accountName);
                out.print(",\"");
                out.print(format.format(survey.completed));
                out.print('\"');
                for (String answer : StringUtil.an(survey.answers)) {
                    out.print(",\"");
                    out.print(answer.replaceAll("\"", "\"\""));
                    out.print('\"');
                }
                out.println();
            }
            // Closing flushes the buffered rows to the file.
            out.close();
        }

        // documentation inherited from interface F
        public final void aq (String cause)
        {
            // Re-enables the button so the download can be retried, then shows the cause, passed
            // through xlate on the "uplink" lookup, in an error dialog.
            _button.setEnabled(true);
            JOptionPane.showMessageDialog(
                this, _msgmgr.dI("uplink").xlate(cause), null, JOptionPane.ERROR_MESSAGE);
        }

        @Override // documentation inherited
        public void update ()
        {
            // A survey whose id is still 0 has not been numbered yet, so the button stays hidden.
            // Otherwise the label ends with the id, as in "(12)".
            _button.setVisible(_property.getInt(_object) != 0);
            _button.setText(l("download_results", _property.jA()) +
                " (" + _property.getInt(_object) + ")");
        }

        @Override // documentation inherited
        protected void didInit ()
        {
            // create a button to request and download the results
            add(_button = new JButton(new AbstractAction(
                    l("download_results", _property.jA())) {
                public void actionPerformed (ActionEvent event) {
                    // Disabling the button blocks repeat requests until aN or aq re-enables it.
                    // The id is read from the edited object at click time, and this editor is
                    // passed as the second argument to getSurveyResults.
                    _button.setEnabled(false);
                    ((ProjectXContext)_ctx$74561934).getClient().aR(UplinkService.class).getSurveyResults(
                        _property.getInt(_object), GetSurveyResultsEditor.this);
                }
            }));
        }

        /** The button that starts the operation. */
        protected JButton _button;
    }

    static {
        // Registration runs when the Survey class is initialised, under the same
        // "getSurveyResults" string given in the Editable annotation on the id field.
        PropertyEditor.b("getSurveyResults", GetSurveyResultsEditor.class);
    }
}
