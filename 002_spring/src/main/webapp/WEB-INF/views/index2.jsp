<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>Configuration</title>
</head>
<body>
<h1>Configuration <spring:escapeBody htmlEscape="true">${version}</spring:escapeBody></h1>
<p>Section: <span id="section"><spring:escapeBody htmlEscape="true">${section}</spring:escapeBody></span></p>
<p>User: <span id="uid">${uid}</span></p>
<p>Session: <span id="sessionId"><spring:escapeBody htmlEscape="true">${sessionId}</spring:escapeBody></span></p>
</body>
</html>
