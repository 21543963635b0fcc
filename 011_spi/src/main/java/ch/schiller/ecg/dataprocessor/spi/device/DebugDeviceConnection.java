/*
 * Wraps another device connection and shows every byte read or written in an AWT window. The
 * constructor builds and shows the window with two side-by-side text areas, output on the left and
 * input on the right, plus a Clear button. The inner stream classes pass each call to the wrapped
 * stream and append the bytes as hex to the matching text area. Name, simulation flag and close
 * are passed through to the wrapped connection.
 */
package ch.schiller.ecg.dataprocessor.spi.device;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class DebugDeviceConnection implements IDeviceConnection
{
    /**
     * Lookup table mapping a 4-bit value to its uppercase hex digit.
     */
    private static final char[] CHARACTERS = new char[] {
        '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'
    };
    
    private final IDeviceConnection deviceConnection;
    private TextArea outputText;
    private TextArea inputText;

    public DebugDeviceConnection(final IDeviceConnection deviceConnection)
    {
        this.deviceConnection = deviceConnection;
        
        final Frame debugInfoFrame = new Frame("Debug: " + deviceConnection.getConnectionName());
        debugInfoFrame.setLayout(new BorderLayout());
        
        debugInfoFrame.addWindowListener(new WindowAdapter()
        {
            @Override
            public void windowClosing(final WindowEvent e) 
            {
                // Closing the window only hides and disposes the frame; the connection and its
                // streams keep working.
                debugInfoFrame.setVisible(false);
                debugInfoFrame.dispose();
            }
        });
        
        final Panel infoPanel = new Panel(new GridLayout(1, 2));
        infoPanel.add(createOutputInfoComponent());
        infoPanel.add(createInputInfoComponent());
        debugInfoFrame.add(infoPanel, BorderLayout.CENTER);
        
        debugInfoFrame.add(createButtonPanel(), BorderLayout.SOUTH);
        
        // The frame is 400 pixels wide and 800 high.
        debugInfoFrame.setSize(400, 800);
        
        debugInfoFrame.setVisible(true);
    }
    
    private Component createOutputInfoComponent()
    {
        outputText = new TextArea();
        
        final Panel panel = new Panel(new BorderLayout());
        panel.add(new Label("Output"), BorderLayout.NORTH);
        panel.add(outputText, BorderLayout.CENTER);
        return panel;
    }
    
    private Component createInputInfoComponent()
    {
        inputText = new TextArea();
        
        final Panel panel = new Panel(new BorderLayout());
        panel.add(new Label("Input"), BorderLayout.NORTH);
        panel.add(inputText, BorderLayout.CENTER);
        
        return panel;
    }
    
    private Component createButtonPanel()
    {
        final Panel panel = new Panel(new FlowLayout());
        final Button clearButton = new Button("Clear");
        clearButton.addActionListener(e -> clearText());
        panel.add(clearButton);
        
        return panel;
    }
    
    private void clearText()
    {
        inputText.setText("");
        outputText.setText("");
    }
    
    @Override
    public InputStream openInputStream() throws IOException
    {
        return new DebugInputStream(this.deviceConnection.openInputStream());
    }

    @Override
    public OutputStream openOutputStream() throws IOException
    {
        return new DebugOutputStream(this.deviceConnection.openOutputStream());
    }

    private void appendByte(final TextArea textarea, final int value)
    {
        // Masking with 0xFF keeps the low byte, so an int 200 appears as "C8" on its own line.
        textarea.append(String.format("%02X%n", value & 0xFF));
    }
    
    private void appendBytes(final TextArea textarea, final byte[] data, final int offset, final int length)
    {
        // Each byte takes two hex digits and a space, plus one trailing newline: 10 bytes need 31
        // characters.
        final StringBuilder builder = new StringBuilder(length * 3 + 1);
        for (int idx = offset; idx < offset + length; idx++)
        {
            final byte value = data[idx];
            // The shift is arithmetic, so the mask is needed: byte 0xA5 is -91, -91 >> 4 is -6,
            // and -6 & 0xF is 0xA, giving "A5 ".
            builder.append(CHARACTERS[(value >> 4) & 0xF]);
            builder.append(CHARACTERS[value & 0xF]);
            builder.append(' ');
        }
        builder.append('\n');
        textarea.append(builder.toString());
    }
    
    @Override
    public String getConnectionName()
    {
        // A wrapped name "COM3" becomes "DEBUG[COM3]".
        return String.format("DEBUG[%s]", this.deviceConnection.getConnectionName());
    }
    
    @Override
    public boolean isSimulationData()
    {
        return this.deviceConnection.isSimulationData();
    }

    @Override
    public void close() throws IOException
    {
        this.deviceConnection.close();
    }

    private final class DebugInputStream extends InputStream
    {
        private final InputStream wrapped;

        public DebugInputStream(final InputStream wrapped)
        {
            this.wrapped = wrapped;
        }
        
        @Override
        public int read() throws IOException
        {
            final int read = this.wrapped.read();
            // Logs the result of every single-byte read, including the -1 returned at end of
            // stream.
            appendByte(inputText, read);
            return read;
        }

        @Override
        public int read(final byte[] b) throws IOException
        {
            final int readCount = this.wrapped.read(b);
            if (readCount > -1)
            {
                // "E" is the requested size and "R" the count actually read: a 64-byte buffer
                // filled with 10 bytes logs "E:64, R:10 " followed by ten hex pairs. End of stream
                // (-1) logs nothing.
                inputText.append("E:" + b.length + ", R:" + readCount + " ");
                appendBytes(inputText, b, 0, readCount);
            }
            return readCount;
        }

        @Override
        public int read(final byte[] b, final int off, final int len) throws IOException
        {
            // Only the bytes from off up to off + readCount are shown, not the whole buffer.
            final int readCount = this.wrapped.read(b, off, len);
            if (readCount > -1)
            {
                inputText.append("E:" + len + ", R:" + readCount + " ");
                appendBytes(inputText, b, off, readCount);
            }
            return readCount;
        }

        @Override
        public long skip(final long n) throws IOException
        {
            final long skipped = this.wrapped.skip(n);
            inputText.append("Skipped " + skipped + " bytes\n");
            return skipped;
        }
    }
    
    private final class DebugOutputStream extends OutputStream
    {
        private final OutputStream wrapped;
        
        public DebugOutputStream(final OutputStream wrapped)
        {
            this.wrapped = wrapped;
        }
        @Override
        public void write(final int b) throws IOException
        {
            // The byte is logged before it is written, so a write that then throws still appears
            // in the output area.
            appendByte(outputText, b);
            this.wrapped.write(b);
        }

        @Override
        public void write(final byte[] b) throws IOException
        {
            // Logs the whole array before delegating, so a failing write is still shown.
            appendBytes(outputText, b, 0, b.length);
            this.wrapped.write(b);
        }

        @Override
        public void write(final byte[] b, final int off, final int len) throws IOException
        {
            appendBytes(outputText, b, off, len);
            this.wrapped.write(b, off, len);
        }

        @Override
        public void flush() throws IOException
        {
            this.wrapped.flush();
        }
    }
}
