// Stand-in for the maker's mail helper, written from this project's callers: sends the prepared
// message through javax.mail (the message's session holds the mail settings).
package com.samskivert.net;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

public class MailUtil
{
    public static void deliverMail (String[] recipients, String sender, String subject,
                                    MimeMessage message)
        throws MessagingException
    {
        message.setFrom(new InternetAddress(sender));
        for (String recipient : recipients) {
            message.addRecipient(Message.RecipientType.TO, new InternetAddress(recipient));
        }
        message.setSubject(subject, "UTF-8");
        Transport.send(message);
    }
}
