/*
 * STAND-IN for the host platform's dialog displayer, for the example. Outside the platform the
 * default displayer closes a dialog on any of its buttons; this one, like the platform's, closes
 * it only on the descriptor's closing options, so that extra buttons such as "Save as Template"
 * keep it open. HostLookup makes it the default: name it in the system property
 * org.openide.util.Lookup before the first lookup.
 */
package com.im.df.stub;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.util.lookup.Lookups;
import org.openide.util.lookup.ProxyLookup;

public final class HostDialogDisplayer extends DialogDisplayer {

    @Override
    public Object notify(NotifyDescriptor descriptor) {
        createDialog(descriptor).setVisible(true);
        return descriptor.getValue();
    }

    @Override
    public Dialog createDialog(DialogDescriptor descriptor) {
        return createDialog((NotifyDescriptor) descriptor);
    }

    private static Dialog createDialog(NotifyDescriptor descriptor) {
        JDialog dialog = new JDialog((Dialog) null, descriptor.getTitle(), true);
        Object message = descriptor.getMessage();
        dialog.add(message instanceof Component ? (Component) message : new JLabel(String.valueOf(message)));
        List<Object> options = new ArrayList<>(Arrays.asList(descriptor.getOptions() != null ? descriptor.getOptions()
                : descriptor.getOptionType() == NotifyDescriptor.OK_CANCEL_OPTION
                        ? new Object[]{NotifyDescriptor.OK_OPTION, NotifyDescriptor.CANCEL_OPTION}
                        : new Object[]{NotifyDescriptor.OK_OPTION}));
        if (descriptor.getAdditionalOptions() != null) {
            options.addAll(Arrays.asList(descriptor.getAdditionalOptions()));
        }
        Object[] closing = descriptor instanceof DialogDescriptor ? ((DialogDescriptor) descriptor).getClosingOptions() : null;
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.TRAILING));
        for (Object option : options) {
            JButton button = option instanceof JButton ? (JButton) option
                    : new JButton(option == NotifyDescriptor.OK_OPTION ? "OK"
                            : option == NotifyDescriptor.CANCEL_OPTION ? "Cancel" : String.valueOf(option));
            button.addActionListener(e -> {
                descriptor.setValue(option);
                if (closing == null || Arrays.asList(closing).contains(option)) {
                    dialog.dispose();
                }
            });
            buttons.add(button);
        }
        dialog.add(buttons, BorderLayout.SOUTH);
        dialog.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                descriptor.setValue(NotifyDescriptor.CLOSED_OPTION);
            }
        });
        dialog.pack();
        dialog.setLocationRelativeTo(null);
        return dialog;
    }

    /**
     * The default lookup of the example: this displayer, then the registered services.
     */
    public static final class HostLookup extends ProxyLookup {

        public HostLookup() {
            super(Lookups.singleton(new HostDialogDisplayer()),
                    Lookups.metaInfServices(Thread.currentThread().getContextClassLoader()));
        }
    }
}
